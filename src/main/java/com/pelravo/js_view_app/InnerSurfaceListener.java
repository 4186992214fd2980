/*
 * Carries a MediaView so SurfaceTextureCallback can reach it through this listener.
 */
package com.pelravo.js_view_app;

public final class InnerSurfaceListener implements InnerListener {

    public final MediaView mediaView;
    public InnerSurfaceListener(MediaView media){
        mediaView = media;
    }
}
