package com.valrera.android.xsbusi.bridge;

import com.unity3d.player.UnityPlayer;

/**
 * The way back to the game: each callback goes to the game's XSSdk object through Unity.
 */
public class BridgeHelper {
    private static final String GAME_OBJECT = "XSSdk";
    private static final BridgeHelper bridge = new BridgeHelper();

    public static BridgeHelper getBridge() {
        return bridge;
    }

    public void XSSdkCallback(String method, String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json);
    }
}
