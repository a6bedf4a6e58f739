/*
 * Stand-in for the platform SDK's entry point (sign-in, billing, reports, share), which is not
 * rebuilt here. Written from this project's calls: sign-in makes its own open id and token,
 * billing answers unpaid, and every call is kept in calls, where a test can read it.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.tools.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class WGPlatform {

	/** Every call made, with its values, oldest first. */
	public static final List<String> calls = new ArrayList<String>();

	/** Billing's answer: unpaid, unless a test sets it. */
	public static boolean paid;

	/** The login held: open id, token and time in seconds; null when signed out. */
	private static String[] login;

	private static void record(String call) {
		calls.add(call);
		Logger.d(call);
	}

	public static void init(Activity activity) {
		record("init " + activity.getClass().getSimpleName());
	}

	/** Signs in: autoLogin keeps a login that is still held, else a new one is made. */
	public static String[] login(boolean autoLogin) {
		if (!autoLogin || login == null) {
			login = new String[] { UUID.randomUUID().toString(), UUID.randomUUID().toString(),
					String.valueOf(System.currentTimeMillis() / 1000) };
		}
		record("login " + autoLogin);
		return login.clone();
	}

	public static void logout() {
		login = null;
		record("logout");
	}

	public static boolean pay(String params) {
		record("pay " + params);
		return paid;
	}

	/** This SDK shows no exit alert of its own. */
	public static boolean showsExitAlert() {
		record("showsExitAlert");
		return false;
	}

	/** Reports and shares: the event and its values. */
	public static void report(String event, Object... values) {
		record(event + " " + Arrays.toString(values));
	}

	/** The platform's hall app marks what it sends with the extra platform=hall. */
	public static boolean wakeUpFromHall(Intent intent) {
		return "hall".equals(intent.getStringExtra("platform"));
	}

	public static void handleCallback(Intent intent) {
		record("handleCallback " + intent.getExtras());
	}

	public static void onStart() {
		record("onStart");
	}

	public static void onRestart() {
		record("onRestart");
	}

	public static void onResume() {
		record("onResume");
	}

	public static void onPause() {
		record("onPause");
	}

	public static void onStop() {
		record("onStop");
	}

	public static void onDestory(Activity activity) {
		record("onDestory " + activity.getClass().getSimpleName());
	}

	public static void onBackPressed() {
		record("onBackPressed");
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		record("onWindowFocusChanged " + hasFocus);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		record("onActivityResult " + requestCode + " " + resultCode);
	}
}
