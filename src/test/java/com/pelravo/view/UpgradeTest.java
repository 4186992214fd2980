/*
 * Runs the self-upgrade flow against a local HTTP server: MainActivity's version check, the
 * UpgradeDialog it shows, the UpgradeDownloadActivity that fetches and checks the APK, and the
 * install intent it fires. Before each test, serveVersion2 resets FileProvider's cached roots,
 * installs the terminal SDK and version handlers, offers release 2 and clears the server's request
 * log. Every test therefore starts with a newer release on offer and an empty log. The HTTP work
 * runs off the main thread, so tests poll with runUntil, which idles the main looper between
 * checks. The download activity's outcome is read from the APK file in the cache dir and from the
 * next activity it started.
 */
package com.pelravo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.seldanix.process_utils.MathProxy;

import com.pelravo.chmarket.MainActivity;
import com.pelravo.chmarket.R;
import com.pelravo.js_view_app.JSViewApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;
import stubserver.VersionHandler;

/** Self-upgrade: version check, upgrade dialog, APK download, MD5 check and install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void serveVersion2() throws Exception {
        // FileProvider keeps the roots of its first use for the process, but each test here has
        // its own cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so reflection opens it and get(null) reads it without an
        // instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The launcher's licence check asks the terminal SDK's servers, which refuse: the app
        // itself never gets to its own version check here.
        TerminalSdkHandlers.install();
        VersionHandler.install();
        // The dialog's title and info text come from this release's version name 1.2 and its
        // detail string, as the first test asserts.
        VersionHandler.offer(new VersionHandler.Release(2, "1.2", "修复若干问题", 1, VersionHandler.placeholderApk(2)));
        // Cleared after the handlers are installed, so received() counts only the requests this
        // test makes.
        LocalServer.clearReceived();
    }

    /** Runs the main looper until done holds: the HTTP work runs on pool threads. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 rounds of 25 ms, about 20 seconds.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails here and not later on a null dialog
        // or activity.
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity checkVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Points the configured version-check URL at the local VersionHandler, then calls the
        // check directly on the set-up activity.
        JSViewApp.getInstance().setConfig("versionCheckUrl", LocalServer.baseUrl() + VersionHandler.PATH);
        MainActivity.checkVersion(main);
        return main;
    }

    /** The upgrade dialog among those shown (the licence check may show its own window too). */
    private static UpgradeDialog upgradeDialog() {
        // Returns the first UpgradeDialog among all dialogs shown in this test, or null while none
        // has appeared; runUntil uses this as its condition.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpgradeDialog) {
                return (UpgradeDialog) dialog;
            }
        }
        return null;
    }

    private static UpgradeDownloadActivity download(String url) {
        // The activity takes its URL from the downloadUrl extra, the same key read from the intent
        // the confirm button starts.
        return Robolectric.buildActivity(UpgradeDownloadActivity.class, new Intent().putExtra("downloadUrl", url)).setup().get();
    }

    private static File apk() {
        // The cache-dir file that the download activity writes and that the install URI names.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "version/appstore.apk");
    }

    private static void assertInstallFired(Activity activity) {
        // Expects an APK view intent whose content URI comes from the FileProvider, with the
        // new-task and read-grant flags and no others.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://qcode.com.pelravo.chmarket.fileprovider/version/appstore.apk", install.getData().toString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void newerVersionShowsDialogAndConfirmInstallsTheVerifiedApk() throws Exception {
        MainActivity main = checkVersion();
        runUntil(() -> upgradeDialog() != null);
        UpgradeDialog dialog = upgradeDialog();
        assertEquals("发现新版本1.2", ((TextView) dialog.findViewById(R.id.upgrade_title)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.upgrade_info)).getText().toString());

        dialog.findViewById(R.id.upgrade_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Confirming starts UpgradeDownloadActivity from main instead of downloading in place, so
        // the test builds that activity from the started intent.
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeDownloadActivity.class.getName(), start.getComponent().getClassName());

        UpgradeDownloadActivity activity = download(start.getStringExtra("downloadUrl"));
        // The download activity finishes itself once the download and MD5 check end, so
        // isFinishing marks the end of its work.
        runUntil(activity::isFinishing);
        // Exactly one APK request: the file was fetched once, not retried.
        assertEquals(1, LocalServer.received(VersionHandler.APK_PATH).size());
        assertTrue(apk().exists());
        assertInstallFired(activity);
    }

    @Test
    public void noDialogWhenTheServerHasNoNewerVersion() throws Exception {
        // Replaces release 2 with release 1, so the server's answer is not newer.
        VersionHandler.offer(new VersionHandler.Release(1, "1.0", "", 1, VersionHandler.placeholderApk(1)));
        checkVersion();
        // Waits for the version request, then idles about 500 ms more so that a late dialog would
        // have time to show before asserting that none did.
        runUntil(() -> LocalServer.received(VersionHandler.PATH).size() == 1);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNull(upgradeDialog());
    }

    @Test
    public void modeOneIsASmallWindowWithCancelAnyOtherIsFullScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String info = "{\"version\":\"1.2\",\"detail\":\"d\",\"downloadurl\":\"http://127.0.0.1/a.apk\"}";
        // Mode 0 gives a 1280-wide window with no cancel button; mode 1 gives a 524-wide one with
        // cancel.
        UpgradeDialog full = new UpgradeDialog(activity);
        full.setUpgradeInfo(info, 0);
        full.show();
        assertEquals(1280, full.getWindow().getAttributes().width);
        assertNull(full.findViewById(R.id.upgrade_cancel));

        UpgradeDialog small = new UpgradeDialog(activity);
        small.setUpgradeInfo(info, 1);
        small.show();
        assertEquals(524, small.getWindow().getAttributes().width);
        // Cancel only dismisses the dialog: no download activity is started.
        small.findViewById(R.id.upgrade_cancel).performClick();
        assertFalse(small.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongMd5OrFailedDownloadIsRefused() throws Exception {
        // The md5 in the URL doesn't match the served APK: the file is fetched once, then neither
        // kept nor installed.
        UpgradeDownloadActivity wrong = download(LocalServer.baseUrl() + VersionHandler.APK_PATH + "?md5=" + "0".repeat(32));
        runUntil(wrong::isFinishing);
        assertEquals(1, LocalServer.received(VersionHandler.APK_PATH).size());
        assertFalse(apk().exists());
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // A path the server doesn't serve: the activity still finishes, and nothing is installed.
        UpgradeDownloadActivity failed = download(LocalServer.baseUrl() + "/app/apk/missing.apk?md5=" + "0".repeat(32));
        runUntil(failed::isFinishing);
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void aValidApkAlreadyThereIsInstalledWithoutDownload() throws Exception {
        // Puts the release-2 APK where the activity looks and passes its real MD5, so the check
        // passes before any request is made.
        apk().getParentFile().mkdirs();
        Files.write(apk().toPath(), VersionHandler.placeholderApk(2));
        UpgradeDownloadActivity activity = download(LocalServer.baseUrl() + VersionHandler.APK_PATH + "?md5=" + MathProxy.getFileMd5(apk().getPath()));
        // Already finishing right after setup(), so the install ran during creation without a
        // download.
        assertTrue(activity.isFinishing());
        assertTrue(LocalServer.received(VersionHandler.APK_PATH).isEmpty());
        assertInstallFired(activity);
    }
}
