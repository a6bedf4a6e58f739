/*
 * Launch activity that initializes the platform SDK, starts PullService if it is not running,
 * registers the alarm, fades in the splash layout and then opens VersionController. It also relays
 * lifecycle events and activity results to PlatformSDK or WGPlatform, and hands each new intent to
 * WGPlatform.handleCallback before opening KingOfTower.
 */
package com.tencent.tmgp.ttsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.Logger;

public class Splash extends Activity {

	static final String Splash_Tag = "kot_coco_java_splash";
	private ImageView ima; // 声明 一个 imageview 对象

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// 1 . init
		PlatformSDK.getInstance().SDKSplashInit( this );
		PullService.checkAndStartPullService(this);

		AlarmReceiver.registAlarmService(this);

		animation(); // 动画
	}

	private void animation() {

		RelativeLayout layout = findViewById(R.id.linearlayout); // 实例化

		// Fades from fully transparent to opaque over 2000 ms; the next screen opens 1000 ms after
		// the fade ends, so the splash shows for at least about 3 seconds.
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f); // 建立一个 alpha 动画

		fadeIn.setDuration(2000); // 动画的持续事件

		layout.startAnimation(fadeIn);

		fadeIn.setAnimationListener(new Animation.AnimationListener() { // 添加监听，切换页面，可以在这个方法中进行

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Posting to the layout runs the switch on the UI thread after the extra
						// second; finish is not called, so Splash stays in the back stack.
						layout.postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(Splash.this, VersionController.class);
								startActivity(intent);
							}
						}, 1000);
					}
				});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.d("onNewIntent");
		super.onNewIntent(intent);
	
		Log.i(Splash_Tag, "========splash  onNewIntent===============");
		
		// Reached when an existing Splash is reopened, for instance by the push notification's
		// single-top intent. Both branches pass the intent to handleCallback and differ only in
		// logging; in either case KingOfTower is started afterwards.
		if(WGPlatform.wakeUpFromHall(intent))
   	{
   		Logger.d("LoginPlatform is Hall");
   		Logger.d(intent);
   		Log.i(Splash_Tag, "onnewintent intent1   =====  " + intent);
		WGPlatform.handleCallback(intent);
   		
   	}
   	else{
   		Logger.d("LoginPlatform is not Hall");
   		Logger.d(intent);
	     
	     Log.i(Splash_Tag, "onnewintent intent2   =====  " + intent);
		WGPlatform.handleCallback(intent);
		}
   	
   	Intent intent2 = new Intent(Splash.this, KingOfTower.class);
   	startActivity(intent2); 
   	

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart, onStop, onPause and onResume go through PlatformSDK, while onRestart and
		// onDestroy call WGPlatform directly.
		PlatformSDK.getInstance().SDKonStart();
		Log.i(Splash_Tag, "========splash  onStart===============");
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformSDK.getInstance().SDKonStop();
		Log.i(Splash_Tag, "========splash  onStop===============");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformSDK.getInstance().SDKonPause();
		Log.i(Splash_Tag, "========splash  onPause===============");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(Splash_Tag, "========splash  onDestroy===============");
		WGPlatform.onDestory(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformSDK.getInstance().SDKonResume();
		Log.i(Splash_Tag, "========splash  onResume===============");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(Splash_Tag, "------------ kot  onActivityResult ");

		Log.i(Splash_Tag, "========splash  onActivityResult===============");
		PlatformSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WGPlatform.onRestart();
		Log.i(Splash_Tag, "========splash  onRestart===============");
	}

}
