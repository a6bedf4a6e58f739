package com.youai.qile;

/**
 * The bridge to the game's native code: native code calls the game activity back through
 * Static_SDKHandler, and Java hands it the platform login through saveLoginInfo.
 */
public class JniHelper {

	/**
	 * Null until the game activity sets itself here during setup, as KingOfTowerTest checks.
	 */
	public static BaseKot Static_SDKHandler;

	/** Hands the open id, token and time to native code; login is true for a new sign-in. */
	public static native void saveLoginInfo(String openId, String token, String timeStamp, boolean login);
}
