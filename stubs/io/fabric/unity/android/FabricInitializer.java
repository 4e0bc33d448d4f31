/*
 * Stand-in for Fabric's Unity start-up (a crash-reporting service), which can't be had here. It
 * starts nothing: it logs the caller under the tag "Fabric".
 */
package io.fabric.unity.android;

import android.content.Context;
import android.util.Log;

public class FabricInitializer {
    public enum Caller { Android }

    public static void initializeFabric(Context context, Caller caller) {
        Log.i("Fabric", "initializeFabric from " + caller);
    }
}
