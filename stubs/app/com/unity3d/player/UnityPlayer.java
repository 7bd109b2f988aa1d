package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, which hosts the game: no game runs here, so each message sent
 * to it is logged (tag "Unity").
 */
public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + " " + msg);
    }
}
