/*
 * Runs PullService against a local HTTP server that answers its polls from a fixed script, and
 * checks which replies become a notice, where the notice leads, and that one loop runs until the
 * service is destroyed. A second test checks that checkAndStartPullService starts the service only
 * when the activity manager does not list it as running.
 */
package com.tencent.tmgp.ttsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PullServiceTest {

	/** The push server's replies in turn; the request after them is held until released, holding the loop. */
	private static final String[] REPLIES = {
			"[{\"title\": \"Castle\", \"content\": \"Siege at eight\"}, {\"title\": \"Second\", \"content\": \"Not shown\"}]",
			"[]",
			"[{\"title\": \"Blank\", \"content\": \"  \"}]",
			"[{\"title\": \" \", \"content\": \"Blank title\"}]",
			"not json" };

	@Test
	public void firstPushNoticeIsPostedAndTheLoopGoesOnUntilDestroyed() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		CountDownLatch release = new CountDownLatch(1);
		// A fixed address and path: the request count only grows if the service polls here.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		// The held exchange waits on a pool thread instead of the server's own dispatch thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/push/qq", exchange -> {
			int request = requests.getAndIncrement();
			// The sixth and later requests wait for release, which holds the polling loop in
			// place.
			if (request >= REPLIES.length) {
				try {
					release.await();
				} catch (InterruptedException e) {
					return;
				}
			}
			// Math.min keeps the index in range for a released request, which gets the last reply.
			byte[] body = REPLIES[Math.min(request, REPLIES.length - 1)].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();

		// Two start commands on one created service check that a second loop is not started.
		ServiceController<PullService> service = Robolectric.buildService(PullService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		// Waits for the sixth request, which means all five replies have been handled.
		Until.done(() -> requests.get() > REPLIES.length);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// There is one notice, from the first item of the first reply; the second item, the empty
		// list, the blank content, the blank title and the bad JSON leave it as it is.
		assertEquals(1, shadowOf(manager).size());
		Notification notice = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals("Castle", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Siege at eight", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Splash.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// One polling loop for both start commands, and none after the service is destroyed.
		service.destroy();
		release.countDown();
		Thread.sleep(500);
		// Five answered requests plus the held one: had a second loop run, or had polling gone on
		// after destroy, the count would be higher.
		assertEquals(REPLIES.length + 1, requests.get());
		server.stop(0);
	}

	@Test
	public void pullServiceStartsOnlyWhenNotRunning() {
		Application app = RuntimeEnvironment.getApplication();
		PullService.checkAndStartPullService(app);
		assertEquals(PullService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The running list puts another app's service first, so the check must look past entries
		// that do not match.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, PullService.class);
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.example", "com.example.OtherService");
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Arrays.asList(other, running));
		PullService.checkAndStartPullService(app);
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(manager).setServices(Collections.singletonList(other));
		PullService.checkAndStartPullService(app);
		assertEquals(PullService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
