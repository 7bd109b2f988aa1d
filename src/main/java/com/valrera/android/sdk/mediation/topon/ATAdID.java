/*
 * Holds the AT SDK app credentials and placement IDs, and resolves a placement for an ad type,
 * letting the current channel override the built-in default. getAdID reads
 * ChannelTools.getChannel() and looks it up in the map for the requested type. The maps start
 * empty, so every type resolves to its default constant until other code puts entries in them.
 */
package com.valrera.android.sdk.mediation.topon;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class ATAdID {
    public static final String APPID = "YOUR_TOPON_APP_ID";
    public static final String APP_SECRET = "YOUR_TOPON_APP_KEY";
    public static final String SPLASH_PLACEMENTID = "b63bbd7210c39d";
    /**
     * Type keys accepted by getAdID. They are compared with equals, so a caller must pass exactly
     * one of these strings.
     */
    public static final String REWARD_VIDEO = "reward_video";
    public static final String BANNER_AD = "banner";
    public static final String NATIVE_AD = "native";
    public static final String INTERSTITIAL = "interstitial";
    public static final String FULL_VIDEO = "full_video";

    //--------------1、奖励视频
    private static final String REWARD_PLACEMENTID = "b63bbd71f2c0cb";
    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    //--------------1、奖励视频2
    private static final String REWARD_PLACEMENTID2 = "b63bbd71f9782c";
    public static String getReward2AdId() {
        return REWARD_PLACEMENTID2;
    }
    //--------------2、全屏视频
    private static final String FULL_PLACEMENTID = "b63bbd7201efe4";
    //--------------3、插屏广告
    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID;
    }

    //--------------4、Banner广告
    private static final String BANNER_PLACEMENTID = "b6221b271eda6d";

    //--------------5、原生广告
    private static final String NATIVE_PLACEMENTID = "b6221b270ef682";

    private static final String INTERSTITIAL_PLACEMENTID = "b63bbd72088dfa";


    public static void init() {

    }

    /**
     * Channel-to-placement overrides, one map per ad type. A channel mapped to null counts as
     * having no override.
     */
    public static HashMap<String,String> hashMapFull =new HashMap<>();
    public static HashMap<String,String> hashMapReward =new HashMap<>();
    public static HashMap<String,String> hashMapInter =new HashMap<>();
    public static HashMap<String,String> hashMapNative =new HashMap<>();
    public static HashMap<String,String> hashMapBanner =new HashMap<>();

    /**
     * Returns the channel's override for the type, else that type's default placement, or null for
     * an unknown type. Example: if hashMapReward maps channel X to P and the current channel is X,
     * REWARD_VIDEO gives P; on any other channel it gives REWARD_PLACEMENTID. A null type throws
     * NullPointerException at type.equals.
     */
    public static String getAdID(String type) {
        String channel = ChannelTools.getChannel();
        if (type.equals(FULL_VIDEO)) {
            if (hashMapFull.get(channel)==null){
                return FULL_PLACEMENTID;
            }
            return hashMapFull.get(channel);
        } else if (type.equals(REWARD_VIDEO)) {
            if (hashMapReward.get(channel)==null){
                return REWARD_PLACEMENTID;
            }
            return hashMapReward.get(channel);
        } else if (type.equals(INTERSTITIAL)) {
            if (hashMapInter.get(channel)==null){
                return INTERSTITIAL_PLACEMENTID;
            }
            return hashMapInter.get(channel);
        } else if (type.equals(NATIVE_AD)) {
            if (hashMapNative.get(channel)==null){
                return NATIVE_PLACEMENTID;
            }
            return hashMapNative.get(channel);
        } else if (type.equals(BANNER_AD)) {
            if (hashMapBanner.get(channel)==null){
                return BANNER_PLACEMENTID;
            }
            return hashMapBanner.get(channel);
        } else {
            return null;
        }
    }
}
