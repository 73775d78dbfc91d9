/*
 * Keeps the hosting activity it is built with, as an implementation of the engine's plugin runtime
 * proxy interface.
 */
package demo;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The engine's link back to the activity that hosts it; MainActivity.initEngine hands it to the
 * engine.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
	private Activity mActivity;

	public RuntimeProxy(Activity mainActivity) {
		mActivity = mainActivity;
	}
}
