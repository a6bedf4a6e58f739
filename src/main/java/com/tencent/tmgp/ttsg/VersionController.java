package com.tencent.tmgp.ttsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by Splash when its fade ends: opens the game screen and steps out of the way.
 */
public class VersionController extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is only a relay. It finishes at once, so leaving the game does not come
		// back here.
		startActivity(new Intent(this, KingOfTower.class));
		finish();
	}
}
