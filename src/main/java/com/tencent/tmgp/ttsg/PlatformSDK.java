package com.tencent.tmgp.ttsg;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.msdk.api.WGPlatform;
import com.youai.qile.BaseKot;
import com.youai.qile.JniHelper;

/**
 * The game's bridge to the platform SDK: sign-in, reports, recharge, share and exit, and the
 * activity lifecycle that the SDK must see. It keeps the current activity and the login.
 */
public class PlatformSDK {

	static final String SDK_Tag = "kot_coco_java_sdk";

	private static PlatformSDK instance;

	private Activity m_activity;
	private String m_openId;
	private String m_token;
	private String m_timeStamp;

	/**
	 * One instance per process. It holds the activity passed last to SDKSplashInit and the login
	 * from the last SDKShowLogin.
	 */
	public static synchronized PlatformSDK getInstance() {
		if (instance == null) {
			instance = new PlatformSDK();
		}
		return instance;
	}

	/** This build signs in through the platform SDK. */
	public static boolean userSDK() {
		return true;
	}

	/**
	 * Toasts, SDKExit and SDKonDestroy use m_activity, so this must run before them. SDKinit calls
	 * it again with the game activity, which then replaces the one kept.
	 */
	public void SDKSplashInit(Activity activity) {
		m_activity = activity;
		WGPlatform.init(activity);
	}

	/** Sets the SDK up with the game activity, BaseKot.static_BaseKot. */
	public void SDKinit() {
		SDKSplashInit(BaseKot.static_BaseKot);
	}

	/** Signs in and hands the login to the game on the GL thread. */
	public void SDKShowLogin(boolean autoLogin) {
		// The answer must hold at least three entries, in this order: open id, token, time stamp.
		String[] login = WGPlatform.login(autoLogin);
		m_openId = login[0];
		m_token = login[1];
		m_timeStamp = login[2];
		Log.i(SDK_Tag, "login openid = " + m_openId);
		// The runnable reads the fields when it runs, not when it is posted. A clear or a new
		// login in between changes what native code receives.
		BaseKot.static_BaseKot.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// true marks a new sign-in. The home-key path hands the same values with false.
				JniHelper.saveLoginInfo(m_openId, m_token, m_timeStamp, true);
			}
		});
	}

	public void clearPlatformLoginInfo() {
		WGPlatform.logout();
		m_openId = null;
		m_token = null;
		m_timeStamp = null;
	}

	public void changeAccount() {
		// Signs out first, then signs in with autoLogin false, so the held account is not reused.
		clearPlatformLoginInfo();
		SDKShowLogin(false);
	}

	public String getSDKOpen_id() {
		return m_openId;
	}

	public String getSDKToken() {
		return m_token;
	}

	public String getSDKTimeStamp() {
		return m_timeStamp;
	}

	public void SDKLoginServer(String allParamsStr) {
		WGPlatform.report("loginServer", allParamsStr);
	}

	public void SDKUpdateLevel(int level) {
		WGPlatform.report("level", level);
	}

	public void SDKUpdateNickName(int pid, String nickName) {
		WGPlatform.report("nickName", pid, nickName);
	}

	public void shareGame(String title, String explain, String description, String apkUrl, String iconUrl) {
		WGPlatform.report("share", title, explain, description, apkUrl, iconUrl);
	}

	/** Starts the purchase and tells the player the billing's answer. */
	public void rechargeFixedGem(String allParamsStr) {
		boolean paid = WGPlatform.pay(allParamsStr);
		// This is only billing's own answer. The game server's verdict arrives later through
		// SDKRechargeReceive.
		Toast.makeText(m_activity, paid ? R.string.platformsdk_recharge_paid : R.string.platformsdk_recharge_unpaid,
				Toast.LENGTH_LONG).show();
	}

	/** Shows the game server's verdict on a recharge. */
	public void SDKRechargeReceive(boolean result, String msg) {
		Log.i(SDK_Tag, "recharge result = " + result + " , msg = " + msg);
		Toast.makeText(m_activity, msg, Toast.LENGTH_LONG).show();
	}

	/** Whether the SDK shows an exit alert of its own. */
	public boolean showExitGameAlert() {
		return WGPlatform.showsExitAlert();
	}

	/** Ends the game: the activity, then the process. */
	public void SDKExit() {
		m_activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void SDKonStart() {
		WGPlatform.onStart();
	}

	public void SDKonStop() {
		WGPlatform.onStop();
	}

	public void SDKonPause() {
		WGPlatform.onPause();
	}

	public void SDKonResume() {
		WGPlatform.onResume();
	}

	public void SDKonDestroy() {
		// Passes the activity kept last, which is the game activity once SDKinit has run.
		WGPlatform.onDestory(m_activity);
	}

	public void SDKonBackPressed() {
		WGPlatform.onBackPressed();
	}

	public void SDKonWindowFocusChanged(boolean hasFocus) {
		WGPlatform.onWindowFocusChanged(hasFocus);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}
}
