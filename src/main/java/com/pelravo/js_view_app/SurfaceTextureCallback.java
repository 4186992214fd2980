/*
 * Connects a TextureView's surface texture to the MediaView's MediaPlayer. When the texture
 * appears it is stored and, if a player exists, wrapped in a Surface and attached; when it goes
 * away the player is detached and the stored texture cleared. Both paths lock mSurfaceObjLocker so
 * they do not interleave with other code holding that lock.
 */
package com.pelravo.js_view_app;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

public final class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {

    public final MediaView mediaView;

    public SurfaceTextureCallback(MediaView media) {
        mediaView = media;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The inner listener must be an InnerSurfaceListener, or this cast throws.
        InnerSurfaceListener listener = (InnerSurfaceListener) mediaView.mSurfaceListenerInner;
        Log.d("MediaView", "onSurfaceAvailable");
        synchronized (listener.mediaView.mSurfaceObjLocker) {
            MediaView view = listener.mediaView;
            view.mSurfaceObj = ((TextureView) view.mRenderView).getSurfaceTexture();
            // Without a player only the texture is stored; no Surface is created yet.
            if (view.mMediaPlayer != null) {
                view.mSurface = new Surface((SurfaceTexture) view.mSurfaceObj);
                view.mMediaPlayer.setSurface(view.mSurface);
            }
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("MediaView", "onSurfaceSizeChange w=" + width + " h=" + height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        InnerSurfaceListener listener = (InnerSurfaceListener) mediaView.mSurfaceListenerInner;
        Log.d("MediaView", "onSurfaceDestroyed");
        synchronized (listener.mediaView.mSurfaceObjLocker) {
            MediaPlayer player = listener.mediaView.mMediaPlayer;
            if (player != null) {
                player.setSurface(null);
            }
        }
        listener.mediaView.mSurfaceObj = null;
        // Returning false tells TextureView that this code, not the view, will release the
        // texture.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
