/*
 * Routes splash display, ad preloading and ad-manager lookup to one of two mediation SDKs: the GM
 * SDK (GMMediationAdSdk) or the AT SDK (ATSDK). The choice is read once from InitConfigService and
 * cached in MEDIA_SUPPORT. initMediation starts both SDKs. After that, showSplashAd, adPreLoad and
 * each getter call getMediationSupport and take the GM path only when it returns 1, otherwise the
 * AT path. Splash events from either SDK reach the caller as one ATSplashAdListener, and load and
 * show progress is reported through UnityNative.OnEvent.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.json.JSONObject;

/**
 * 广告加载和展示的统一管理
 */
public class MediationManger {
    /**
     * The checks below compare only against MEDIATION_SUPPORT_MSDK, so this value and any value
     * other than 1 select the AT path.
     */
    private static final int MEDIATION_SUPPORT_TOPON = 0;

    private static final int MEDIATION_SUPPORT_MSDK = 1;

    /**
     * -1 means not yet read. getMediationSupport fills this from config on first use, and later
     * calls return the cached value. If the config itself yields -1, nothing sticks and the
     * service is asked again on the next call.
     */
    private static int MEDIA_SUPPORT = -1;

    public static int getMediationSupport() {
        if (MEDIA_SUPPORT == -1) {
            InitConfigService initConfigService = ServiceManager.getService(InitConfigService.class);
            MEDIA_SUPPORT = initConfigService.getMediation();
        }
        return MEDIA_SUPPORT;
    }

    /**
     * Starts both SDKs whichever mediation is configured, so either path can run afterwards. The
     * GM SDK gets the application context, and the AT SDK gets the context as passed.
     */
    public static void initMediation(Context context) {
        GMMediationAdSdk.initialize(context.getApplicationContext(),
                new GMAdConfig.Builder()
                        .setAppId(GMAdID.ADKEY)
                        .setAppName(UtilsHelper.getAppName(context))
                        .build());
        ATSDK.init(context, ATAdID.APPID, ATAdID.APP_SECRET);
    }

    /**
     * Mutable holder that lets the AT listener reach the ad object. The listener is created as a
     * constructor argument, before the ATSplashAd it belongs to exists.
     */
    private static class ATSplashWrapper{
        public ATSplashAd splashAd;
    }

    /**
     * Loads a splash ad into adLayout with the configured SDK and shows it. On the GM path, GM
     * callbacks are translated into ATSplashAdListener calls with null ad info. On the AT path,
     * callbacks are forwarded almost unchanged.
     */
    public static void showSplashAd(Activity activity, ViewGroup adLayout,final ATSplashAdListener listener){
        if (MediationManger.getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            GMSplashAd gmSplashAd = new GMSplashAd(activity, GMAdID.SPLASH);
            // The slot requests a 1080 by 1920 image, preloading, sound on and a 5000 timeout.
            // Button type and download type are both passed as 1.
            GMAdSlotSplash gmAdSlotSplash = new GMAdSlotSplash.Builder()
                    .setImageAdSize(1080, 1920)
                    .setSplashPreLoad(true)
                    .setMuted(false)
                    .setTimeOut(5000)
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setSplashButtonType(1)
                    .setDownloadType(1)
                    .build();
            gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdClick(null);
                }

                @Override
                public void onAdShow() {
                    listener.onAdShow(null);
                    UnityNative.OnEvent("GMSPLASH_SHOW");
                }

                // A show failure is reported the same way as a missing ad, so the caller handles
                // it like a load failure.
                @Override
                public void onAdShowFail(AdError adError) {
                    listener.onNoAdError(null);
                }

                // Skip and normal dismissal both end in onAdDismiss(null, null), so the caller
                // cannot tell them apart.
                @Override
                public void onAdSkip() {
                    listener.onAdDismiss(null, null);
                }

                @Override
                public void onAdDismiss() {
                    listener.onAdDismiss(null, null);
                }
            });
            UnityNative.OnEvent("GMSPLASH_LOAD_START");
            gmSplashAd.loadAd(gmAdSlotSplash, new GMSplashAdLoadCallback() {
                @Override
                public void onSplashAdLoadFail(AdError adError) {
                    listener.onNoAdError(null);
                }

                @Override
                public void onSplashAdLoadSuccess() {
                    listener.onAdLoaded(false);
                    gmSplashAd.showAd(adLayout);
                    UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }
            });
        }else {
            final ATSplashWrapper splashWrapper = new ATSplashWrapper();
            ATSplashAd splashAd = new ATSplashAd(activity, ATAdID.SPLASH_PLACEMENTID, new ATSplashAdListener() {

                @Override
                public void onAdLoaded(boolean isTimeout) {
                    // A load that reports a timeout is neither forwarded nor shown; only the
                    // LOAD_OVER event is sent. Otherwise the ad is shown through the wrapper.
                    if (!isTimeout) {
                        listener.onAdLoaded(isTimeout);
                        splashWrapper.splashAd.show(activity, adLayout);
                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    listener.onAdLoadTimeout();
                }

                @Override
                public void onNoAdError(com.anythink.core.api.AdError adError) {
                    listener.onNoAdError(adError);
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    listener.onAdShow(atAdInfo);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    listener.onAdClick(atAdInfo);
                }

                // The SDK's extra dismissal info is dropped, and the caller receives null in its
                // place.
                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashExtraInfo) {
                    listener.onAdDismiss(atAdInfo, null);
                }
            });
            // This must be filled before loadAd below, because the onAdLoaded callback reads the
            // ad through the wrapper.
            splashWrapper.splashAd = splashAd;
            // An ad that is already ready is shown at once without loading. Otherwise loading
            // starts, and showing waits for onAdLoaded.
            if (splashAd.isAdReady()) {
                splashAd.show(activity, adLayout);
            }else{
                splashAd.loadAd();
            }
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }

    }

    /**
     * Warms the configured SDK's reward, second reward and full-screen managers. The interstitial
     * manager is warmed only when XSBusiSdk.hasInterAd() is true. GM managers receive null
     * arguments and false, while AT managers receive the activity.
     */
    public static void adPreLoad(Activity activity) {
        if (MediationManger.getMediationSupport() == MediationManger.MEDIATION_SUPPORT_MSDK) {
            GMADRewardManager.getInstance().loadRewardAd(null, null, false);
            GMADFullManager.getInstance().loadRewardAd(null, null, false);
            GMADRewardManager2.getInstance().loadRewardAd(null, null, false);
            if (XSBusiSdk.hasInterAd()) {
                GMADInterstitialManager.getInstance().loadRewardAd(null, null, false);
            }
        }else {
            ATADRewardManager.getInstance().loadRewardAd(activity, null);
            ATADFullManager.getInstance().loadRewardAd(activity, null);
            ATADRewardManager2.getInstance().loadRewardAd(activity, null);
            if (XSBusiSdk.hasInterAd()) {
                ATADInterstitialManager.getInstance().loadRewardAd(activity, null);
            }
        }
    }

    /**
     * This getter and the three below return the manager of the configured SDK for one ad kind
     * behind a shared interface, so callers never branch on the SDK themselves.
     */
    public static IAdVideoService getReward1Instance(){
        if (MediationManger.getMediationSupport() == MediationManger.MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        }
        return ATADRewardManager.getInstance();
    }

    public static IAdVideoService getReward2Instance(){
        if (MediationManger.getMediationSupport() == MediationManger.MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        }
        return ATADRewardManager2.getInstance();
    }

    public static IAdInterService getInterInstance(){
        if (MediationManger.getMediationSupport() == MediationManger.MEDIATION_SUPPORT_MSDK) {
            return  GMADInterstitialManager.getInstance();
        }
        return ATADInterstitialManager.getInstance();
    }

    public static IAdVideoService getFullInstance(){
        if (MediationManger.getMediationSupport() == MediationManger.MEDIATION_SUPPORT_MSDK) {
            return  GMADFullManager.getInstance();
        }
        return ATADFullManager.getInstance();
    }

    /**
     * Parses the gm_usb entry of the GM SDK's extra info as JSON and returns
     * rewardVideo.label_name. Example: {"rewardVideo":{"label_name":"A"}} gives "A", and a
     * rewardVideo without label_name gives an empty string. The result is null when the map, the
     * entry or rewardVideo is missing, when the entry is empty, or on any exception, such as a
     * non-String value or malformed JSON.
     */
    public static String getUserFlag(){
        try{
            if (GMMediationAdSdk.getGMSDKExtraInfo() != null && GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb") != null) {
                String usb = (String)GMMediationAdSdk.getGMSDKExtraInfo().get("gm_usb");
                if (!TextUtils.isEmpty(usb)) {
                    JSONObject jsonObject = new JSONObject(usb);
                    JSONObject rewardVideo = jsonObject.optJSONObject("rewardVideo");
                    if (rewardVideo != null) {
                        return rewardVideo.optString("label_name");
                    }
                }
            }
        }catch (Exception ignore){

        }
        return null;
    }


}
