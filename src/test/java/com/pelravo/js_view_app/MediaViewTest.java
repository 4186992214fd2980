package com.pelravo.js_view_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {

    private static MediaView laidOut(int width, int height) {
        MediaView view = new MediaView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void assertRenderSize(MediaView view, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.mRenderView.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void videoLayerFollowsTheAspectRatioMode() {
        MediaView view = laidOut(1000, 500);

        view.updateVideoAspectRatio(MediaView.ASPECT_RATIO_TYPE_FORCE, 16, 9);
        view.scaleVideoSize(1920, 1080);
        assertRenderSize(view, 888, 500);

        view.updateVideoAspectRatio(MediaView.ASPECT_RATIO_TYPE_ORIGIN);
        view.scaleVideoSize(640, 360);
        assertRenderSize(view, 640, 360);

        view.updateVideoAspectRatio(MediaView.ASPECT_RATIO_TYPE_FULL);
        view.scaleVideoSize(640, 360);
        assertRenderSize(view, 1000, 500);
    }

    @Test
    public void aFailedPrepareReachesTheCaller() {
        MediaView view = new MediaView(RuntimeEnvironment.getApplication());
        view.mMediaPlayer = new MediaPlayer() {
            @Override
            public void prepare() throws IOException {
                throw new IOException("unreachable source");
            }
        };
        assertThrows(IOException.class, view::prepare);
    }

    @Test
    public void aCompletedSeekStartsNoOtherSeek() {
        int[] seeks = {0};
        MediaView view = new MediaView(RuntimeEnvironment.getApplication()) {
            @Override
            public void seekTo(int msec) {
                seeks[0]++;
            }
        };
        new SeekCompleteListener(view).onSeekComplete(null);
        assertEquals(0, seeks[0]);
    }
}
