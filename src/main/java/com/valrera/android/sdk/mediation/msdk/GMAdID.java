/*
 * Holds fixed GM SDK identifiers: the app key used in initMediation, the splash slot used by
 * showSplashAd, and getters for the reward, second reward, interstitial and full-screen slot IDs.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {
    public static final String ADKEY = "YOUR_GM_APP_ID";

    /**
     * Ad-type keys, separate from the numeric slot IDs declared below.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String SPLASH = "102250889";//开屏广告
    public static final String INTERSTITIAL = "interstitial";
    public static final String FULL_VIDEO = "full_video";

    /**
     * Public static mutable maps, shared across the whole process and writable from any code.
     */
    public static HashMap<String,String> hashMapFull =new HashMap<>();
    public static HashMap<String,String> hashMapReward =new HashMap<>();

    //--------------1、奖励视频
    private static final String REWARD_PLACEMENTID = "102251144";
    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    //--------------1、奖励视频2
    private static final String REWARD_PLACEMENTID2 = "102251227";
    public static String getReward2AdId() {
        return REWARD_PLACEMENTID2;
    }

    //--------------2、Banner广告
    private static final String BANNER_PLACEMENTID = "";

    //--------------3、原生广告
    private static final String NATIVE_PLACEMENTID = "";

    //--------------4、插屏广告
    private static final String INTERSTITIAL_PLACEMENTID = "102251331";
    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID;
    }
    //--------------5、全屏广告
    private static final String FULL_PLACEMENTID = "102250968";
    public static String getFullAdId() {
        return FULL_PLACEMENTID;
    }

    public static void init(){

    }


}
