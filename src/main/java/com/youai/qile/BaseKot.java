package com.youai.qile;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity's base: the calls that native game code makes through
 * JniHelper.Static_SDKHandler, which each platform's activity implements.
 */
public abstract class BaseKot extends Cocos2dxActivity {

	/** The running game activity. */
	public static BaseKot static_BaseKot;
	/** The device's Wi-Fi MAC, read when the game starts. */
	public static String static_mac;
	/** The APK URL of the update asked for last. */
	public static String static_apkUrl;

	/** The window's root view. */
	protected ViewGroup m_group;

	public abstract void platformExit();

	/**
	 * These three give null after clearPlatformLoginInfo until the next PlatformLogin, as
	 * KingOfTowerTest checks.
	 */
	public abstract String getToken();

	public abstract String getTimeStamp();

	public abstract String getOpenID();

	public abstract boolean userSDK();

	public abstract void clearPlatformLoginInfo();

	public abstract void changeAccount();

	public abstract void PlatformLogin(boolean autoLogin);

	public abstract boolean showExitGameAlert();

	public abstract void rechargeFixedGem(String allParamsStr);

	public abstract void updateVersion(String url);

	/**
	 * Ends the game: KingOfTowerTest expects the activity finishing and the process killed.
	 */
	public abstract void PlatformExitGame();

	public abstract void PlatformLoginServer(String allParamsStr);

	public abstract void PlatformLevelUp(int level);

	public abstract void PlatformUpdateNickName(int pid, String nickName);

	/**
	 * msg is shown to the player whatever result is.
	 */
	public abstract void PlatformRechargeResult(boolean result, String msg);

	public abstract void shareGame(String title, String explain, String description, String apkUrl, String iconUrl);
}
