package com.tencent.tmgp.ttsg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads, running the main looper meanwhile. */
final class Until {

	static void done(BooleanSupplier condition) throws InterruptedException {
		// At most 400 tries × 25 ms, about 10 s. After that the assert fails if the condition is
		// still false.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
