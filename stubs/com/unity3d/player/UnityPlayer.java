/*
 * Stand-in for Unity's UnityPlayer, which ships with the Unity engine and can't be had here. It
 * delivers nothing to a scene: it logs what Unity would receive under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
