/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here. It loads the game's
 * native library as the engine does, keeps the running activity as the context, and runs GL-thread
 * tasks at once, since there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	static {
		System.loadLibrary("game");
	}

	private static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	/**
	 * Runs on the caller's thread at once; cocos2d-x queues it to the GL thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
