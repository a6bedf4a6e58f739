/*
 * Follows a launch from Splash through VersionController to KingOfTower under Robolectric,
 * checking what Splash sets up on the way. It also checks that a platform wake-up intent sent to a
 * running Splash goes to the platform and opens the game.
 */
package com.tencent.tmgp.ttsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.msdk.api.WGPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** The README's start: the launcher's Splash through to the game screen, printing each step. */
	@Test
	public void launchOpensTheGame() {
		WGPlatform.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Uses the launcher's own intent, so Splash is started as the package's launch entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		assertNotNull(splash.findViewById(R.id.linearlayout));
		System.out.println("launch: Splash shows its layout");
		assertTrue(WGPlatform.calls.contains("init Splash"));

		// Splash's setup must ask for PullService and schedule the daily alarm.
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(PullService.class.getName(), service.getComponent().getClassName());
		System.out.println("launch: asked to start " + service.getComponent().getShortClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		System.out.println("launch: daily alarm set");

		// Three seconds of main-looper time let the fade end, after which Splash starts
		// VersionController.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(VersionController.class.getName(), next.getComponent().getClassName());
		System.out.println("launch: after the fade, opened " + next.getComponent().getShortClassName());

		// Built from the intent Splash sent, it must start the game and finish itself at once.
		VersionController version = Robolectric.buildActivity(VersionController.class, next).setup().get();
		assertTrue(version.isFinishing());
		Intent game = shadowOf(version).getNextStartedActivity();
		assertEquals(KingOfTower.class.getName(), game.getComponent().getClassName());
		Robolectric.buildActivity(KingOfTower.class, game).setup();
		System.out.println("launch: opened " + game.getComponent().getShortClassName());
	}

	@Test
	public void wakeUpFromThePlatformOpensTheGame() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// Drops anything Splash started during setup, so only the start caused by the new intent
		// is seen.
		shadowOf(controller.get()).clearNextStartedActivities();
		WGPlatform.calls.clear();

		// An intent carrying platform=hall reaches the running Splash through onNewIntent.
		controller.newIntent(new Intent().putExtra("platform", "hall"));

		// The intent's extras reach the platform's handleCallback as its first call, and the game
		// screen is opened.
		assertEquals("handleCallback Bundle[{platform=hall}]", WGPlatform.calls.get(0));
		Intent game = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(KingOfTower.class.getName(), game.getComponent().getClassName());
	}
}
