package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.AndroidController;
import com.TTAdManagerHolder;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: registers itself with the bridge, sets up the ad SDK, hands the
 * permission answers to the bridge, and reports resume and pause to script.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidController.setMainActivity(this);
        TTAdManagerHolder.init(this);
        // A screen whose long side is more than 16:9 of its short side is a tall, full-screen one.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        AndroidController.isFullScreen = Math.max(dm.widthPixels, dm.heightPixels) * 9
                > Math.min(dm.widthPixels, dm.heightPixels) * 16;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndroidController.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidController.OnShowCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidController.OnHideCallback();
    }
}
