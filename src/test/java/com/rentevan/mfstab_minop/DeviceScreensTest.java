/*
 * Robolectric tests for the screen shown to a deactivated device, the app update prompt with its
 * download-and-install path, and the error screen. A screen is reached in one of two ways: the
 * punch screen's onCreate picks the next activity from stored settings, or the activity is opened
 * directly from a hand-built intent. A local HttpServer serves the download. The activity list and
 * the static flags are reset after each test so that no state carries into the next one.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.service.MasterService;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Deactivated screen (job 18), app update prompt (job 19) and error screen (job 22). */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Every controller built here is recorded so that tearDown can end its lifecycle.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Writes made through this go to the same application preferences that the screens read.
     */
    private final SettingsPrefs prefs = new SettingsPrefs(TestSupport.app());
    private HttpServer http;

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        if (http != null) http.stop(0);
        // These statics outlive a single test, so each is set back to its starting value.
        LicenseManager.engine = null;
        AppDialogActivity.isActive = false;
        MainActivity.isActivityStarted = false;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity up to resumed and visible, so the returned screen is fully
        // shown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Creates the punch screen as the splash does and returns the intent it starts. */
    private Intent startedByPunchScreen() {
        // Only create is run, so this returns whatever activity the punch screen starts during
        // onCreate. It is null when none was started.
        prefs.setServerAddress("http://127.0.0.1");
        prefs.setFirstTime(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        controllers.add(main);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static int leftIcon(TextView view) {
        // Index 0 of the compound drawables is the left one. The shadow reports the resource the
        // drawable was made from, so callers compare the result with R.drawable ids.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void deactivatedDeviceShowsDeviceDetailsAndReturnsToPunchScreen() {
        TestSupport.giveDeviceId();
        // With the deactivation flag stored as "1", the punch screen's onCreate starts the
        // deactivated screen, as the next assertion checks.
        prefs.setDeviceDeactive("1");
        Intent intent = startedByPunchScreen();
        assertEquals(DeviceDeactiveActivity.class.getName(), intent.getComponent().getClassName());
        DeviceDeactiveActivity screen = open(DeviceDeactiveActivity.class, intent);

        assertEquals(TestSupport.DEVICE_ID, screen.tvIMEI.getText().toString());
        // Six colon-separated groups of one or two lowercase hex digits.
        assertTrue(screen.tvMacId.getText().toString().matches("([0-9a-f]{1,2}:){5}[0-9a-f]{1,2}"));
        assertEquals(Build.VERSION.RELEASE, screen.tvOs.getText().toString());
        boolean masterStarted = false;
        // Drains the application's queue of started services until it returns null. MasterService
        // only has to appear somewhere in the queue, in any order.
        for (Intent s; (s = shadowOf(TestSupport.app()).getNextStartedService()) != null; ) {
            masterStarted |= s.getComponent().getClassName().equals(MasterService.class.getName());
        }
        assertTrue(masterStarted);

        // The screen's EventBus subscriber changes the left icon of the online/offline label on
        // each of these two messages, and the icon is checked after each post.
        EventBus.getDefault().post(new ValueHolder("onlineDevice"));
        assertEquals(R.drawable.online_mode, leftIcon(screen.tvOnlineOffline));
        EventBus.getDefault().post(new ValueHolder("offlineDevice"));
        assertEquals(R.drawable.offline_mode, leftIcon(screen.tvOnlineOffline));

        // The "mainActivity" message makes the screen start the punch screen and finish itself.
        EventBus.getDefault().post(new ValueHolder("mainActivity"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deactivatedScreenExitsOnlyOnSecondBackWithinTwoSeconds() {
        DeviceDeactiveActivity screen = open(DeviceDeactiveActivity.class, new Intent(TestSupport.app(), DeviceDeactiveActivity.class));
        screen.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        // Only the press right after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private AppDialogActivity optionalPrompt() {
        // The intent SayHelloReqResReceiver.showAppDialog(false) sends.
        Intent intent = new Intent(TestSupport.app(), AppDialogActivity.class);
        // Starting an activity from a receiver's non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isForceFully", false);
        return open(AppDialogActivity.class, intent);
    }

    @Test
    public void optionalPromptCancelStoresTheDate() {
        AppDialogActivity prompt = optionalPrompt();
        // The prompt sets this static while it is up, and tearDown clears it.
        assertTrue(AppDialogActivity.isActive);
        assertEquals(View.VISIBLE, prompt.tvCancel_appUpdate.getVisibility());

        prompt.tvCancel_appUpdate.performClick();
        String date = prefs.getAppDialogDate();
        // Two two-digit fields and a four-digit field separated by slashes, then hours and
        // minutes. isOlderThanOneDay is false because the value was written a moment ago.
        assertTrue(date.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertFalse(MediaUtils.isOlderThanOneDay(date));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void forcedPromptFromPunchScreenHasNoCancelAndIgnoresBack() {
        // With these two values stored, the punch screen's onCreate starts the prompt in forced
        // form, as the next two assertions check.
        prefs.setForceApp("1");
        prefs.setLatestVersion("1.13");
        Intent intent = startedByPunchScreen();
        assertEquals(AppDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isForceFully", false));
        AppDialogActivity prompt = open(AppDialogActivity.class, intent);

        // Forced form hides cancel, and the back press below leaves the prompt open.
        assertEquals(View.GONE, prompt.tvCancel_appUpdate.getVisibility());
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());
        // While the prompt is up, the punch screen does not open a second one.
        assertNull(startedByPunchScreen());
    }

    /** Serves a 40000-byte file at /app.apk, or answers 404, and counts the requests. */
    private AtomicInteger serve(byte[] body, int status) throws Exception {
        // The count is atomic because the handler runs on the server's own thread while the test
        // reads it.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the link.
        // Backlog 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app.apk", exchange -> {
            requests.incrementAndGet();
            // A length of -1 tells HttpServer there is no body, which the 404 reply needs. A 200
            // reply sends the exact size, for example 40000.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(body);
            }
        });
        http.start();
        // The prompt downloads from this stored link, so the link must point at the context
        // created above.
        prefs.setDownloadApplink("http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk");
        return requests;
    }

    private static void signArchive(File apk, Signature signature) {
        // Registers package info for the archive path so that reading that file's archive info
        // gives this package name and signature, which the app compares with its own.
        PackageInfo archive = new PackageInfo();
        archive.packageName = TestSupport.app().getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(TestSupport.app().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    @Test
    public void okDownloadsStoredLinkWithProgressAndInstallsOnlyMatchingSignature() throws Exception {
        Signature appSigner = new Signature("0a0b0c0d");
        // Gives the installed app a known signer. The first archive carries a different signer and
        // must be refused.
        shadowOf(TestSupport.app().getPackageManager()).getInternalMutablePackageInfo(TestSupport.app().getPackageName()).signatures = new Signature[]{appSigner};
        // This is where the prompt saves the download. The file is deleted after a failed check
        // and kept at full size after a passing one.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.rentevan.mfstab_minop/temp/MFSTAB_MINOP(1-N).apk");
        signArchive(apk, new Signature("01020304"));
        AtomicInteger requests = serve(new byte[40_000], 200);
        AppDialogActivity prompt = optionalPrompt();

        prompt.tvOk_appUpdate.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Downloading application...", ((TextView) progress.findViewById(R.id.tv1)).getText().toString());
        assertTrue(TestSupport.idleUntil(() -> "Downloaded application could not be verified".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, requests.get());
        ProgressBar bar = progress.findViewById(R.id.progress_bar);
        // The bar's maximum is the body length, 40000. After the whole body arrives the progress
        // also reads 40000, shown as 100% and 100/100.
        assertEquals(40_000, bar.getMax());
        assertEquals(40_000, bar.getProgress());
        assertEquals("100%   100/100", ((TextView) progress.findViewById(R.id.cur_pg_tv)).getText().toString());
        assertFalse(progress.isShowing());
        assertFalse(apk.exists());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertFalse(prompt.isFinishing());
        assertEquals("", prefs.getAppDialogDate());

        // Same path, now signed with the app's own signer. The second OK tap downloads again, and
        // this time it starts the installer.
        signArchive(apk, appSigner);
        prompt.tvOk_appUpdate.performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(prompt).peekNextStartedActivity() != null));
        Intent installer = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file is handed over as a content URI under the app's provider authority, with a read
        // grant so the installer can open it.
        assertEquals("content://com.rentevan.mfstab_minop.provider/download/MFSTAB_MINOP(1-N).apk", installer.getData().toString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(40_000, apk.length());
        assertFalse(prefs.getAppDialogDate().isEmpty());
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void failedOrImpossibleDownloadStartsNoInstaller() throws Exception {
        // Three failures in order: a 404 reply, a refused connection once the server is stopped,
        // and no active network at all.
        AtomicInteger requests = serve(new byte[0], 404);
        AppDialogActivity prompt = optionalPrompt();
        prompt.tvOk_appUpdate.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
        assertEquals(1, requests.get());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertFalse(prompt.isFinishing());

        http.stop(0);
        http = null;
        prompt.tvOk_appUpdate.performClick();
        assertTrue(TestSupport.idleUntil(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(prompt).getNextStartedActivity());

        // The previous toast had the same text, so it is cleared here; the next check then sees
        // only a toast from this tap.
        ShadowToast.reset();
        // With no active network info, the network check reports unavailable before any request is
        // made.
        shadowOf((ConnectivityManager) prompt.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        prompt.tvOk_appUpdate.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the same object as before the tap, so no progress dialog opened.
        // The request count stays at 1, so nothing was sent.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(1, requests.get());
    }

    @Test
    public void errorScreenShowsMessageOrLicenceText() {
        ErrorActivity withMessage = open(ErrorActivity.class, new Intent(TestSupport.app(), ErrorActivity.class).putExtra("message", "Scanner not attached"));
        assertEquals("Scanner not attached", withMessage.tvError.getText().toString());
        withMessage.btnOk_error.performClick();
        assertTrue(withMessage.isFinishing());

        ErrorActivity plain = open(ErrorActivity.class, new Intent(TestSupport.app(), ErrorActivity.class));
        // Without the message extra, the screen falls back to the licence text resource.
        assertEquals(plain.getString(R.string.licence_msg), plain.tvError.getText().toString());
    }
}
