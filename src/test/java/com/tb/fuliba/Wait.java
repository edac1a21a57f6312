package com.tb.fuliba;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: waits for replies from the server threads, and reads what a screen shows. */
public class Wait {
	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void until(BooleanSupplier condition) {
		// Fifteen seconds of real time, not of the fake clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posts from the server threads only run when the main looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Gives the background threads time to answer before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the fake clock run on, as delayed posts need. */
	public static void clock(long ms) {
		// Runs posts falling due within ms; clock(0) runs only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The texts of the shown TextViews under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view is skipped with all its children; empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
