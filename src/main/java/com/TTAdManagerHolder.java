/*
 * Drives the TTAdSdk reward video flow for AndroidController, and init must run before any load
 * because get throws until it has. LoadRewardVideo requests an ad for AndroidController.adId. When
 * the SDK reports the ad cached, isCached turns true, and if the load was made on behalf of a
 * show, the ad is shown at once. ShowRewardVideo shows a cached ad or starts such a load. Closing
 * an ad tells script through OnVideoComplete and preloads the next one; a failed load made for a
 * show passes its message to onShowTip.
 */
package com;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class TTAdManagerHolder {
    private static final String TAG = TTAdManagerHolder.class.getCanonicalName();
    /**
     * Replaced with a new instance on every LoadRewardVideo call.
     */
    private static TTAdNative mTTAdNative;


    private static boolean sInit;
    /**
     * True from onRewardVideoCached until the next ShowRewardVideo; mttRewardVideoAd is the ad it
     * refers to.
     */
    private static boolean isCached = false;
    private static TTRewardVideoAd mttRewardVideoAd ;

    /**
     * Throws until init has run.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        doInit(context);
    }
    private static void doInit(Context context) {
        // The flag makes repeat init calls no-ops, so the SDK is set up and its config built only
        // once.
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;

        }
    }
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID") //appid必填
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("APP测试媒体")
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    /**
     * isShow true means a caller is waiting for the ad: onRewardVideoCached shows it, and onError
     * passes the message to script. false only preloads.
     */
    public static void LoadRewardVideo(final boolean isShow){
        Log.d(TAG, "LoadRewardVideo adId = " + AndroidController.adId);
        //step2:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(AppActivity.getContext());
        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AndroidController.adId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3) //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(1) //期望视频的播放方向
                .build();
        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // A failed load leaves isCached as it was. When the ad was asked for, script gets the
            // error as a tip.
            @Override
            public void onError(int code, String message) {
                if (isShow) {
                    AndroidController.onShowTip(message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad is stored as soon as its data arrives, but isCached waits for
                // onRewardVideoCached, so ShowRewardVideo does not show it before then.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "rewardVideoAd close");
                        // Script's completion callback runs on every close. onVideoComplete,
                        // onSkippedVideo and onRewardVerify below only log.
                        AndroidController.OnVideoComplete();
                        // Preloads the next ad without showing it, so the next ShowRewardVideo can
                        // take the cached branch once the cache callback has fired.
                        LoadRewardVideo(false);//预加载下一个
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "rewardVideoAd complete");

                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "rewardVideoAd error");

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d(TAG, "rewardVerify:" + rewardVerify + " rewardAmount" + rewardAmount + " rewardName" + rewardName);                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "rewardVideoAd has onSkippedVideo");
                    }

                });
            }


            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "onRewardVideoCached" );
                isCached = true;
                if (isShow) {
                    ShowRewardVideo();
                }
            }
        });
    }

    /**
     * With nothing cached, a call starts LoadRewardVideo(true) and the ad appears when it caches.
     * With an ad cached, the stored ad is shown on the UI thread.
     */
    public static void ShowRewardVideo(){
        Log.d(TAG, "ShowRewardVideo");
        if (isCached) {
            ((Cocos2dxActivity) AppActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //展示广告，并传入广告展示的场景
                    mttRewardVideoAd.showRewardVideoAd((Activity) AppActivity.getContext(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                }
            });
        }else{
            LoadRewardVideo(true);
        }
        // Cleared in both branches, so each cached ad is shown at most once, and the next show
        // needs a new cache callback.
        isCached = false;
    }
}
