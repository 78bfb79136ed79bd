/*
 * Runs the script-facing jobs of AndroidController under Robolectric, as script would call them,
 * and checks what each one leaves behind: scripts sent back, started activities, the clipboard,
 * saved files and ad loads. Before each test, start() clears the bridge's and ad holder's static
 * flags, then builds and resumes a fresh AppActivity, which registers itself with the bridge.
 * Scripts and ad answers are posted to the main looper, so scripts() runs that looper before it
 * reads the Cocos2dxJavascriptJavaBridge log and then clears the log. A check on scripts must
 * therefore follow the call it is about, and each scripts() call only sees what came after the one
 * before it.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job, run as the script calls it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AndroidControllerTest {
    /**
     * Prefix that every expected script begins with.
     */
    private static final String NS = "window.NativeModule.";
    private ActivityController<AppActivity> app;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // The bridge's static state outlives each test in a shared sandbox: start it afresh.
        setStatic(AndroidController.class, "isGameStart", false);
        // The ad holder keeps its cached flag in a static field, so clearing it makes each test
        // load its own ad rather than reuse one left by an earlier test.
        setStatic(TTAdManagerHolder.class, "isCached", false);
        // setup() takes the activity through create, start and resume, so onCreate registers it,
        // sets up the ad SDK and works out isFullScreen from this test's screen qualifiers.
        app = Robolectric.buildActivity(AppActivity.class).setup();
        activity = app.get();
    }

    /**
     * Writes a private static field by reflection; a misspelt name makes getDeclaredField throw
     * and fails the test in start().
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The scripts that have reached the script side since the last call. */
    private static List<String> scripts() {
        // Runs the runnables posted to the main looper, so every queued script is logged before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        // Clearing the log means the next call only returns newer scripts, which is why some tests
        // call scripts() just to drop what came before.
        ShadowLog.clear();
        return scripts;
    }

    @Test
    public void startSendsNotFullScreenOnDefaultScreen() {
        AndroidController.GameStart("901");
        assertEquals(List.of(NS + "callBack_OnIsFullScreen(\"false\");"), scripts());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void startSendsFullScreenOnTallScreen() {
        AndroidController.GameStart("901");
        assertEquals(List.of(NS + "callBack_OnIsFullScreen(\"true\");"), scripts());
    }

    @Test
    public void callbacksReachScriptOnlyAfterGameStart() {
        // These calls come before GameStart, so none of them may send a script.
        app.pause().resume();
        AndroidController.OnStartGame();
        AndroidController.onShowTip("tip");
        AndroidController.OnVideoComplete();
        AndroidController.GetDeviceId();
        assertEquals(List.of(), scripts());

        AndroidController.GameStart("901");
        app.pause().resume();
        AndroidController.OnStartGame();
        AndroidController.onShowTip("tip");
        AndroidController.OnVideoComplete();
        // The full-screen answer comes first, from GameStart, and pause then resume gives onHide
        // before onShow.
        assertEquals(List.of(NS + "callBack_OnIsFullScreen(\"false\");", NS + "callBack_onHide();",
                NS + "callBack_onShow();", NS + "callBack_OnStartGame();", NS + "callBack_OnShowTip(\"tip\");",
                NS + "callBack_OnVideoComplete();"), scripts());
    }

    @Test
    public void scriptStringsAreEscaped() {
        AndroidController.GameStart("901");
        scripts();
        // The quote, the newline and the backslash each have to come out escaped, as \", \n and
        // \\, so that the script stays one valid string literal.
        AndroidController.onShowTip("say \"hi\"\nC:\\");
        AndroidController.OnGetDeviceId("a\"b\r");
        assertEquals(List.of(NS + "callBack_OnShowTip(\"say \\\"hi\\\"\\nC:\\\\\");",
                NS + "callBack_OnGetDeviceId(\"a\\\"b\\r\");"), scripts());
    }

    @Test
    public void rewardVideoShowsOnceLoadedThenPreloadsTheNext() {
        AndroidController.GameStart("901");
        // The load and the show are both posted, so the one idle in scripts() runs the load, the
        // show and the video's completion in turn.
        AndroidController.ShowRewardVideo();
        assertEquals(List.of(NS + "callBack_OnIsFullScreen(\"false\");", NS + "callBack_OnVideoComplete();"),
                scripts());

        // The ad preloaded on close shows at once, with no new load.
        AndroidController.ShowRewardVideo();
        // scripts() cleared the log, so this only counts loads logged by the second show; zero
        // means it used the ad preloaded when the first one closed.
        assertEquals(0, ShadowLog.getLogsForTag(TTAdManagerHolder.class.getCanonicalName()).stream()
                .filter(item -> item.msg.startsWith("LoadRewardVideo")).count());
        assertEquals(List.of(NS + "callBack_OnVideoComplete();"), scripts());
    }

    @Test
    public void failedAdLoadShowsNothingAndTellsScriptOnlyWhenAsked() {
        // An empty code id makes the load fail, and the error's message reaches script as a tip.
        AndroidController.GameStart("");
        AndroidController.ShowRewardVideo();
        assertEquals(List.of(NS + "callBack_OnIsFullScreen(\"false\");", NS + "callBack_OnShowTip(\"empty code id\");"),
                scripts());
    }

    @Test
    public void shareOffersTheImageThroughTheFileProvider() {
        // The file is never written: only the URI handed to the share intent is checked.
        File image = new File(activity.getFilesDir(), "shot.jpg");
        AndroidController.ShowShare(image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image must go out as a content URI under this authority, not as a raw file path.
        assertEquals("org.cocos2d.idlecartoonist.TTFileProvider", uri.getAuthority());
    }

    @Test
    public void webViewOpensTheUrl() {
        AndroidController.GotoWebView("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
    }

    @Test
    public void deviceIdIsMadeOnceThenSentWithTheDeviceInfo() {
        AndroidController.GameStart("901");
        scripts();
        AndroidController.GetDeviceId();
        List<String> first = scripts();
        // Captures the id sent between the quotes, so that it can be checked for blanks at the
        // end.
        Matcher id = Pattern.compile(Pattern.quote(NS + "callBack_OnGetDeviceId(\"") + "(.+)\"\\);").matcher(first.get(0));
        assertTrue(first.get(0), id.matches());
        // The device info is three fields, model, brand and system version, separated by |.
        assertTrue(first.get(1), first.get(1).matches(Pattern.quote(NS + "callBack_OnGetDeviceInfo(\"")
                + "model:.*\\|brand:.*\\|system_version:.*\"\\);"));
        // A second request has to send exactly the same two scripts, so the id is not made afresh.
        AndroidController.GetDeviceId();
        assertEquals(first, scripts());
        assertNotEquals("", id.group(1).trim());
    }

    @Test
    public void copyTextPutsItOnTheClipboard() {
        AndroidController.CopyText("code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageAsksForStorageThenSavesToTheGallery() throws Exception {
        // NATIVE graphics mode lets the 4 by 4 bitmap encode to real PNG bytes, which SaveImage
        // can then read back.
        File source = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AndroidController.SaveImage(source.getPath());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The save waits on this permission request, and 321 is the code that its answer has to
        // carry.
        assertEquals(321, request.requestCode);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(request.requestedPermissions));
        // Nothing is written until the permissions are granted.
        assertEquals(0, savedImages().length);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The answer goes through AppActivity to the bridge, which only then saves the image.
        activity.onRequestPermissionsResult(321, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File[] saved = savedImages();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The saved image is also put into the media store's external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // A media scan is broadcast for the same file that was written.
        assertEquals(Uri.fromFile(saved[0]).getPath(), scan.getData().getPath());

        // A path that holds no image saves nothing and leaves the saved image as it was.
        long length = saved[0].length();
        // This path was never written, so there is no image to read.
        AndroidController.SaveImage(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(List.of(saved), List.of(savedImages()));
        assertEquals(length, saved[0].length());
    }

    private static File[] savedImages() {
        // Saved images are named with 14 digits and a .JPEG ending.
        return Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("\\d{14}\\.JPEG"));
    }

    @Test
    public void exitNeedsASecondPressAfterTheToast() throws Exception {
        // The first press only shows the toast, and an immediate second press neither finishes the
        // activity nor exits.
        AndroidController.exit();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        AndroidController.exit();
        assertFalse(activity.isFinishing());

        // After this wait, the next press finishes the activity and calls System.exit(0).
        Thread.sleep(150);
        // The guard turns the exit into an exception so that the test JVM keeps running; the empty
        // checkPermission lets the guard be set and taken off again.
        SecurityManager exitGuard = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitGuard);
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, AndroidController::exit).getMessage());
        } finally {
            // Taking the guard off in finally keeps it from blocking anything in later tests.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }
}
