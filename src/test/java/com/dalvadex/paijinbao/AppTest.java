/*
 * Base class for Robolectric screen tests that drive real activities against the in-JVM
 * BackendServer, whose State is reset before each test. The app's AsyncTasks run on real threads,
 * so waitFor and settle repeatedly run the main looper until a condition holds or posted results
 * arrive. login goes through UserService and Auth, so any screen built afterwards finds a stored
 * user. The other helpers imitate the system and a finger: next starts the most recently requested
 * activity, keys presses a pay keypad, pull drags a list, and texts gathers the visible text for
 * assertions.
 */
package com.dalvadex.paijinbao;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.UserService;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.State;

/** Base of the screen tests: the backend stand-in runs in this JVM; helpers wait for the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The stand-in's state is seeded afresh for every test. */
	@Before
	public void startBackend() {
		// Each test starts from the seeded data rather than from whatever the previous test
		// changed, such as passwords, sms codes or tokens.
		BackendServer.start().state().reset();
	}

	/** Logs the account in through the app's own service and keeps it as LoginActivity does. */
	public static User login(String mobile, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// The result map carries the user under "user". A failed login leaves it null, and the
		// assert below turns that into a failure naming the mobile.
		Map<String, Object> result = new UserService(app).login(mobile, password, Tools.cellIMEI(app));
		User user = (User) result.get("user");
		assertNotNull("login of " + mobile, user);
		// Stamps the same device IMEI used for the request onto the user before Auth stores it.
		user.setImei(Tools.cellIMEI(app));
		new Auth(app).saveOAuth(user);
		return user;
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls for up to 20 s of wall-clock time: each pass runs the queued main-looper work,
		// checks the condition, then sleeps 20 ms so background threads can progress. fail throws
		// AssertionError, which is what ends the loop on timeout.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the AsyncTasks started so far have finished, then runs what they posted. */
	public static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
		// after the AsyncTasks queued before it on that executor.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("the app's tasks", done::get);
		// This last idle delivers the callbacks those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A minute later, when the countdown of the screen's 重新获取 has run out and the code sent before
	 * may be replaced, taps it; returns the new code.
	 */
	public static String resend(Activity screen, String mobile) {
		State state = BackendServer.start().state();
		// Keeps the current code so the final assert can prove that a different one was issued.
		String sent = state.lastSmsCode(mobile);
		// Back-dates every stored sms by 61 000 ms so the backend treats the last code as more
		// than a minute old. idleFor then runs the screen's 60 s countdown so the button can be
		// tapped again.
		state.sms.forEach(sms -> sms.put("time", sms.getLongValue("time") - 61000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		screen.findViewById(R.id.btnAgainPost).performClick();
		settle();
		assertNotEquals(sent, state.lastSmsCode(mobile));
		return state.lastSmsCode(mobile);
	}

	/** Presses keys on a pay keypad as a finger would; '\b' is the delete key. */
	public static void keys(KeyboardView keypad, String digits) {
		// getOnKeyboardActionListener is protected, so it is called by reflection. Each char is
		// passed as its own key code, and '\b' becomes -5, the value of Keyboard.KEYCODE_DELETE.
		KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keypad, "getOnKeyboardActionListener");
		for (char c : digits.toCharArray())
			listener.onKey(c == '\b' ? -5 : c, null);
	}

	public static void keys(Activity screen, int keypad, String digits) {
		keys((KeyboardView) screen.findViewById(keypad), digits);
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// This consumes the newest started intent. The class check turns a wrong screen into a
		// readable failure, and setup() takes the new activity through create, start and resume
		// with that intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Whether the image view shows the app's no_img placeholder. */
	public static boolean placeholder(ImageView image) {
		Drawable shown = image.getDrawable();
		// sameAs compares pixels because the drawable loaded here is a separate instance; any
		// drawable that is not a BitmapDrawable counts as no placeholder.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap()
				.sameAs(((BitmapDrawable) image.getContext().getDrawable(R.drawable.no_img)).getBitmap());
	}

	/** Drags the list down from the top and lets go. */
	public static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		// Presses at y=10, then makes eleven moves of 60 px down to y=660 at times t+60 to t+660,
		// then releases at t+700.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 660; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 660, 0));
	}

	/** All visible texts under the view, joined by " | ". */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so hidden rows
		// never reach the joined text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				// Every text, including the last, is followed by " | ", so two labels give "A | B
				// | ", and callers match with contains.
				sb.append(text).append(" | ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
