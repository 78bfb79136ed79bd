/*
 * Connects a Cocos2d-x game to Android services through public static methods. These methods load
 * and show reward videos, share or save images, open URLs, copy text and read device details.
 * Results and events go back to the game by building calls on window.NativeModule as JavaScript
 * text and evaluating them on the GL thread. The class shares static state: mActivity must be set
 * through setMainActivity before ShowShare or exit is used. isGameStart must be set by GameStart
 * before any callback reaches the script. pendingImageUrl carries a save across a permission
 * request.
 */
package com;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AndroidController {
    /**
     * Set only through setMainActivity; ShowShare and exit dereference it without a check.
     */
    private static Activity mActivity;
    private static String TAG = AndroidController.class.getCanonicalName();
    public static void setMainActivity(Activity act) {
        mActivity = act;
    }
    /**
     * Set once by GameStart and never reset here. Every callback method returns early while it is
     * false, so events before GameStart are dropped, not queued.
     */
    private static boolean isGameStart = false;
    /**
     * Holds the id passed to the latest GameStart call.
     */
    public static String adId = "";
    /**
     * Defaults to false. OnIsFullScreen sends it inside quotes, so the script receives the string
     * "true" or "false", not a boolean.
     */
    public static boolean isFullScreen ;


    public static void GameStart(String adId){
        Log.d(TAG, "GameStart adId = " + adId);
        // The flag must be set before OnIsFullScreen below, or that call would fail its own guard
        // and send nothing.
        isGameStart = true;
        AndroidController.adId = adId;
        TTAdManagerHolder.LoadRewardVideo(false);
        OnIsFullScreen();
    }

    public static void ShowRewardVideo(){
        Log.d(TAG, "ShowRewardVideo");
        TTAdManagerHolder.ShowRewardVideo();
    }

    public static void ShowShare(String imageUrl){
        Log.d(TAG, "ShowShare imageUrl = " + imageUrl);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = mActivity.getPackageName() + ".TTFileProvider";
            imageUri = FileProvider.getUriForFile(AppActivity.getContext(), authority, new File(imageUrl));
        }else {
            imageUri = Uri.fromFile(new File(imageUrl));
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The MIME type is fixed to JPEG whatever the file holds.
        shareIntent.setType("image/jpeg");
        ((Cocos2dxActivity) AppActivity.getContext()).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AppActivity.getContext().startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
        });
    }

    /**
     * ACTION_VIEW lets the system choose the handler for the parsed URL, such as a browser for
     * http links. If no app can handle it, startActivity throws ActivityNotFoundException.
     */
    public static void GotoWebView(String url){
        Log.d(TAG, "GotoWebView url = " + url);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ((Cocos2dxActivity) AppActivity.getContext()).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AppActivity.getContext().startActivity(intent);
            }
        });
    }

    public static void GetDeviceId(){
        Log.d(TAG, "GetDeviceId");
        // readDeviceID must return a non-null string, because trim is called on it directly. A
        // blank result falls back to getDeviceId.
        String id = GetDevice.readDeviceID(Cocos2dxActivity.getContext());
        if (id.trim().isEmpty()) {
            id = GetDevice.getDeviceId(Cocos2dxActivity.getContext());
        }
        // Both sends below do nothing until GameStart has run.
        OnGetDeviceId(id);
        onGetDeviceInfo();
        Log.d("GetDeviceID ",id);
    }

    public static void CopyText(String str){
        Log.d(TAG, "CopyText");
        ClipboardManager cm = (ClipboardManager) AppActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with str as plain text.
        cm.setText(str);
    }

    public static void SaveImage(String url){
        Log.d(TAG, "SaveImage1111:" + url);
        String[] PERMISSION_EXTERNAL_STORAGE = new String[] {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        // requestPermissions only shows the dialog and returns at once, so the image waits in
        // pendingImageUrl. Request code 321 identifies the answer in the activity's result
        // callback, which saves it once both permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int permission1 = ContextCompat.checkSelfPermission(AppActivity.getContext(), PERMISSION_EXTERNAL_STORAGE[0]);
            int permission2 = ContextCompat.checkSelfPermission(AppActivity.getContext(), PERMISSION_EXTERNAL_STORAGE[1]);
            // If either permission is missing, both are requested together.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED){
                //没有权限，申请权限，就会弹出权限弹框
                pendingImageUrl = url;
                ActivityCompat.requestPermissions((Cocos2dxActivity)AppActivity.getContext(), PERMISSION_EXTERNAL_STORAGE, 321);
                return;
            }
        }
        // decodeFile returns null for a missing or undecodable file. The method then ends silently
        // and nothing is saved.
        Bitmap bmp = BitmapFactory.decodeFile(url);
        if (bmp == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is 14 digits of local time to the second plus ".JPEG". Two saves in the same
        // second share a name, and saveBitmap deletes the earlier file.
        String imageName = sdf.format(new Date())+".JPEG";
        saveBitmap(bmp, imageName);
        Log.d(TAG, "SaveImage2222:");
    }

    /**
     * Holds only one URL. A second SaveImage call while the dialog is open replaces the first, so
     * only the latest image is saved.
     */
    private static String pendingImageUrl;
    /**
     * Expects the activity's permission result to be passed on here. The pending URL is cleared
     * before the check, so a denial or a cancelled dialog discards it. A cancelled dialog gives an
     * empty grantResults. On a double grant, SaveImage runs again, passes its permission check
     * this time, and saves.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults){
        if (requestCode != 321) {
            return;
        }
        String url = pendingImageUrl;
        pendingImageUrl = null;
        if (url != null && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            SaveImage(url);
        }
    }

    public static void saveBitmap(Bitmap bmp, String fileName) {
        // Files go to the root of primary external storage, not a pictures folder.
        String path = Environment.getExternalStorageDirectory().getPath();//获取路径
        File file = new File(path + "/" + fileName);//目标文件
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            //压缩图片并写入文件
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                // Flushing and closing first makes sure the file on disk is complete when
                // MediaStore reads it.
                out.flush();
                out.close();
                MediaStore.Images.Media.insertImage(AppActivity.getContext().getContentResolver(), file.getAbsolutePath(), fileName, null);
            }
        } catch (FileNotFoundException e) {
            // Failures are only printed. The broadcast below is still sent either way.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent even when the write failed, so the scanner may be pointed at a file that does not
        // exist.
        AppActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + "/" + fileName)));   //发送广播通知更新图库，这样系统图库可以找到这张图片
    }

    /**
     * Only the GL thread runs evalString, since the Cocos2d-x script engine lives there. This and
     * the other callback methods follow the same pattern: check isGameStart, then post a fixed
     * script string to that thread.
     */
    public static void OnShowCallback(){
        Log.d("SYS", "ONSHOW");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnShowCallBack begin");
                    String sc = "window.NativeModule.callBack_onShow();";
                    Log.d(TAG,"script: "+ sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }
            });
            return;
        }
    }

    /**
     * Same guard and GL-thread posting as OnShowCallback, calling callBack_onHide.
     */
    public static void OnHideCallback(){
        Log.d("SYS", "ONHIDE");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnHideCallBack begin");
                    String sc = "window.NativeModule.callBack_onHide();";
                    Log.d(TAG,"script: "+ sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }
            });
            return;
        }
    }

    /**
     * Sends callBack_OnVideoComplete with no arguments once the game has started.
     */
    public static void OnVideoComplete(){
        Log.d("SYS", "OnVideoComplete");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnVideoComplete begin");
                    String sc = "window.NativeModule.callBack_OnVideoComplete();";
                    Log.d(TAG,"script: "+ sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }
            });
            return;
        }
    }

    /**
     * Starts at 0, so the first call to exit always shows the toast.
     */
    private static long exitTime = 0;
    /**
     * Exits on a second press made within 2000 ms of the toast. For example, a toast shown at
     * t=10000 followed by a press at 11500 (diff 1500) finishes the activity and exits. A press at
     * 10050 (diff 50) does nothing and leaves exitTime unchanged. A press at 12500 shows the toast
     * again.
     */
    public static void exit() {
        Log.d("SYS", "exit");
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(mActivity.getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            if ((System.currentTimeMillis() - exitTime) > 100) {
                mActivity.finish();
                System.exit(0);
            }
        }
    }

    // Escapes a value for use inside a double-quoted JS string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into "null". Backslashes are doubled first, so the backslashes
        // added for quotes are not doubled again. For example, a"b\c becomes a\"b\\c.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void OnGetDeviceId(final String deviceId){
        Log.d("SYS", "OnGetDeviceId");
        {
            if (!isGameStart)
            {
                return;
            }

            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnGetDeviceId begin");
                    // The escaped id is placed inside a double-quoted JS string, so quotes and
                    // backslashes in it cannot end the literal.
                    String sc = "window.NativeModule.callBack_OnGetDeviceId(\""+escapeJs(deviceId)+"\");";
                    Log.d(TAG,"script: " + sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }

            });
            return;
        }
    }

    public static void onGetDeviceInfo(){

        Log.d("SYS", "onGetDeviceInfo");
        {
            if (!isGameStart)
            {
                return;
            }
            String model = Build.MODEL;
            String brand = Build.BRAND;
            String system_version = Build.VERSION.RELEASE;
            // Built on the calling thread in the form "model:X|brand:Y|system_version:Z". The
            // Runnable only carries the finished string.
            final String deviceInfo = "model:" + model + "|brand:" + brand + "|system_version:" + system_version;
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnGetDeviceId begin");
                    String sc = "window.NativeModule.callBack_OnGetDeviceInfo(\""+ deviceInfo +"\");";
                    Log.d(TAG,"script: " + sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }

            });
            return;
        }
    }

    /**
     * Sends callBack_OnStartGame with no arguments once GameStart has run.
     */
    public static void OnStartGame(){

        Log.d("SYS", "OnStartGame");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    String sc = "window.NativeModule.callBack_OnStartGame();";
                    Log.d(TAG,"script: " + sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }

            });
            return;
        }
    }

    public static void OnIsFullScreen(){

        Log.d("SYS", "OnIsFullScreen");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"OnIsFullScreen begin");
                    // isFullScreen is read when this Runnable runs on the GL thread, not when
                    // OnIsFullScreen was called. A change made in between is the value that gets
                    // sent.
                    String sc = "window.NativeModule.callBack_OnIsFullScreen(\""+isFullScreen+"\");";
                    Log.d(TAG,"script: " + sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }

            });

            return;
        }
    }


    public static void onShowTip(final String tip){

        Log.d("SYS", "onShowTip");
        {
            if (!isGameStart)
            {
                return;
            }
            ((Cocos2dxActivity)AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"onShowTip begin");
                    // The tip goes through escapeJs, as the device id does, before being wrapped
                    // in quotes.
                    String sc = "window.NativeModule.callBack_OnShowTip(\""+escapeJs(tip)+"\");";
                    Log.d(TAG,"script: " + sc);
                    Cocos2dxJavascriptJavaBridge.evalString(sc);
                }

            });

            return;
        }
    }

}
