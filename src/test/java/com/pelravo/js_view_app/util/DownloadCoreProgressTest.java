/*
 * DownloadCoreProgress adds its view to the configured root only on the first updateProgress call,
 * and hideProgress takes it away again once the main looper runs, clearing sSeekBarContainer as
 * well.
 */
package com.pelravo.js_view_app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadCoreProgressTest {

    @Test
    public void progressShowsOnFirstUpdateAndIsRemovedAfterHide() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        DownloadCoreProgress progress = new DownloadCoreProgress();
        progress.config("Updating", "Please wait", root);
        // Hiding before any update is a no-op: the root stays empty.
        progress.hideProgress();
        assertEquals(0, root.getChildCount());

        progress.updateProgress(0.25f);
        // A second update reuses the view already added, so the root still has exactly one child.
        progress.updateProgress(0.5f);
        assertEquals(1, root.getChildCount());
        assertNotNull(progress.sSeekBarContainer);

        progress.hideProgress();
        // The removal is not immediate; letting the looper run one second of posted work is what
        // lets the child count reach 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, root.getChildCount());
        assertNull(progress.sSeekBarContainer);
    }
}
