/*
 * Application class that runs the multidex base setup, then starts Fabric initialization tagged
 * with the Android caller.
 */
package net.norrevex.rts.android.castleburnapplication;

import androidx.multidex.MultiDexApplication;

import io.fabric.unity.android.FabricInitializer;

public class CastleBurnApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		FabricInitializer.initializeFabric(this, FabricInitializer.Caller.Android);
	}
}
