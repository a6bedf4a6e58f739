/*
 * Drives KingOfTower through Robolectric and checks what each call that native code can make on
 * JniHelper.Static_SDKHandler does. Platform effects are read from WGPlatform.calls in call order,
 * and what native code received is read from the JniHelper log tag. Toasts, dialogs, started
 * activities and the process kill are read from Robolectric shadows. The update test runs a local
 * HTTP server to exercise the download, the installer intent and both failure paths.
 */
package com.tencent.tmgp.ttsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.api.WGPlatform;
import com.youai.qile.BaseKot;
import com.youai.qile.JniHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Native game code's calls, made as calls on JniHelper.Static_SDKHandler. */
@RunWith(RobolectricTestRunner.class)
public class KingOfTowerTest {

	private ActivityController<KingOfTower> controller;
	private BaseKot game;

	/**
	 * Each test gets a freshly set-up activity and the handler it registered, and starts with an
	 * empty call list and log, so it sees only its own calls.
	 */
	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(KingOfTower.class).setup();
		game = JniHelper.Static_SDKHandler;
		WGPlatform.calls.clear();
		ShadowLog.clear();
	}

	/** What the native side was handed last. */
	private static String nativeSide() {
		// The last message logged under the JniHelper tag, or null when nothing has been logged
		// there since the last clear.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JniHelper");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void gameScreenReachesThePlatform() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// A known MAC lets the test check that startup copied it into BaseKot.static_mac.
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifi).setConnectionInfo(info);
		// Built anew after the Wi-Fi setup and given window focus, so startup reads that MAC and
		// the focus change is forwarded too.
		controller = Robolectric.buildActivity(KingOfTower.class).setup().windowFocusChanged(true);
		KingOfTower activity = controller.get();

		assertEquals("0a:1b:2c:3d:4e:5f", BaseKot.static_mac);
		assertEquals(activity, JniHelper.Static_SDKHandler);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.onActivityResult(1, 2, null);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Slicing from the new activity's init drops any call recorded before it, leaving the
		// lifecycle, result and back-key calls in the order the platform must see them.
		assertEquals(Arrays.asList("init KingOfTower", "onStart", "onResume", "onWindowFocusChanged true",
				"onActivityResult 1 2", "onBackPressed", "onPause", "onStop", "onDestory KingOfTower"),
				WGPlatform.calls.subList(WGPlatform.calls.indexOf("init KingOfTower"), WGPlatform.calls.size()));
	}

	@Test
	public void macReadFailureShowsTheExitDialog() {
		// A plain Object in place of WifiManager makes reading the MAC fail at startup.
		shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.WIFI_SERVICE, new Object());
		Robolectric.buildActivity(KingOfTower.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.kingoftower_dialogTitle1), shadowOf(dialog).getTitle());
		assertEquals(text(R.string.kingoftower_dialogMessage1), shadowOf(dialog).getMessage());
		assertEquals(text(R.string.kingoftower_dialogButton1), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void homeKeyHandsTheLoginToNativeCode() {
		game.PlatformLogin(false);
		// A close-system-dialogs broadcast with reason homekey must toast and hand the current
		// login to native code again, with the flag false.
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("home", ShadowToast.getTextOfLatestToast());
		assertEquals("saveLoginInfo " + game.getOpenID() + " " + game.getToken() + " " + game.getTimeStamp() + " false",
				nativeSide());

		ShadowLog.clear();
		ShadowToast.reset();
		// Any other reason, here recentapps, is only logged once under kot_coco_java_kot, with no
		// toast and nothing handed to native code.
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(nativeSide());
		assertEquals(1, ShadowLog.getLogsForTag("kot_coco_java_kot").size());
	}

	@Test
	public void signInHandsTheLoginToTheGame() {
		game.PlatformLogin(false);
		String openId = game.getOpenID();
		assertNotNull(openId);
		assertNotNull(game.getToken());
		// The time stamp is whole seconds since the epoch, taken at sign-in.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(game.getTimeStamp()));
		assertEquals("saveLoginInfo " + openId + " " + game.getToken() + " " + game.getTimeStamp() + " true", nativeSide());
		assertTrue(game.userSDK());

		// Auto login keeps the login that is still held, while a manual login makes a new open id.
		game.PlatformLogin(true);
		assertEquals(openId, game.getOpenID());
		game.PlatformLogin(false);
		assertNotEquals(openId, game.getOpenID());
	}

	@Test
	public void changeAccountReplacesTheLoginAndSignOutForgetsIt() {
		game.PlatformLogin(false);
		String[] first = { game.getOpenID(), game.getToken() };
		game.changeAccount();
		assertNotNull(game.getOpenID());
		assertNotEquals(first[0], game.getOpenID());
		assertNotEquals(first[1], game.getToken());
		assertTrue(nativeSide().startsWith("saveLoginInfo " + game.getOpenID()));

		game.clearPlatformLoginInfo();
		// new String[3] holds three nulls, so sign-out must clear the open id, the token and the
		// time.
		assertArrayEquals(new String[3], new String[] { game.getOpenID(), game.getToken(), game.getTimeStamp() });
		game.PlatformLogin(true);
		// With no login held, even auto login makes a new one.
		assertNotEquals(first[0], game.getOpenID());
	}

	@Test
	public void reportsAndShareReachThePlatform() {
		game.PlatformLoginServer("zone=3&role=7");
		game.PlatformLevelUp(12);
		game.PlatformUpdateNickName(7, "Archer");
		game.shareGame("Tower", "Come play", "A tower game", "http://apk", "http://icon");
		// Each report is recorded as its event name followed by Arrays.toString of its values, in
		// call order.
		assertEquals(Arrays.asList("loginServer [zone=3&role=7]", "level [12]", "nickName [7, Archer]",
				"share [Tower, Come play, A tower game, http://apk, http://icon]"), WGPlatform.calls);
	}

	@Test
	public void rechargeTellsThePlayer() {
		game.rechargeFixedGem("gem=60");
		assertEquals("pay gem=60", WGPlatform.calls.get(0));
		// The platform answers unpaid unless WGPlatform.paid is set, so the unpaid text is
		// toasted.
		assertEquals(text(R.string.platformsdk_recharge_unpaid), ShadowToast.getTextOfLatestToast());

		game.PlatformRechargeResult(false, "Server busy, try later");
		assertEquals("Server busy, try later", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitEndsTheGame() {
		assertFalse(game.showExitGameAlert());
		assertEquals("showsExitAlert", WGPlatform.calls.get(0));

		game.PlatformExitGame();
		assertTrue(controller.get().isFinishing());
		// Exit must both finish the activity and kill the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateDownloadsAndOpensTheInstaller() throws Exception {
		byte[] apk = "PK apk bytes".getBytes("UTF-8");
		// Port 0 lets the system pick a free port; the handler answers 200 with the bytes only for
		// /game.apk, and 404 with no body for any other path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			exchange.getResponseBody().write(found ? apk : new byte[0]);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		int closedPort;
		// A port opened and closed at once has no listener, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			game.updateVersion(base + "/game.apk");
			shadowOf(Looper.getMainLooper()).idle();
			// Pressing yes starts the download on its own thread, and Until then runs the looper
			// until the installer intent is started.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Until.done(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
			Intent install = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer's file URI must point at exactly the bytes the server sent.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

			// The two failure paths, a 404 and a refused connection, must each end in the failure
			// toast and start no installer.
			for (String failing : new String[] { base + "/missing.apk", "http://127.0.0.1:" + closedPort + "/game.apk" }) {
				ShadowToast.reset();
				game.updateVersion(failing);
				shadowOf(Looper.getMainLooper()).idle();
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Until.done(() -> ShadowToast.getLatestToast() != null);
				assertEquals(text(R.string.updatemanger_failed), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(controller.get()).getNextStartedActivity());
			}
		} finally {
			server.stop(0);
		}
	}
}
