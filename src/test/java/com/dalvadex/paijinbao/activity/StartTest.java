/*
 * Drives SplashActivity through Robolectric in its two start modes and checks that both end on
 * MainActivity showing the backend's hot deals. A first run, with no guide flag saved, shows a
 * three-page ViewPager whose jump button leaves at once. A later run, after SPTools stores
 * SplashActivity.GUIDE, hides that button, waits out the splash delay and lets the version check
 * start MainActivity with an isUpdate extra. assertHotDeals is the shared end check, and the
 * back-key test makes sure the delayed start does not fire a second time.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.tools.SPTools;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: guide on first run, version check later, then MainActivity with the seeded hot deals. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsGuideAndJumpOpensMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.vpGuide);
		assertEquals(3, guide.getAdapter().getCount());
		// Paging to index 2, the last of the three guide pages, is what makes the enter button
		// visible.
		guide.setCurrentItem(2);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btnInto).getVisibility());
		splash.findViewById(R.id.btnJump).performClick();
		assertHotDeals(next(splash, MainActivity.class));
	}

	@Test
	public void laterRunChecksVersionAndOpensMain() {
		SPTools.put(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.GUIDE, 1);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.btnJump).getVisibility());
		// Idling the main looper past the splash delay lets the delayed version check begin;
		// waitFor then polls until that check has started the next screen, since its answer can
		// come after the idle returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor("the version check", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		// With the backend's default latest version no update is offered, so the extra is 0; the
		// default of -1 would show that the extra was missing altogether.
		assertEquals(0, intent.getIntExtra("isUpdate", -1));
		assertHotDeals(next(splash, MainActivity.class));
	}

	@Test
	public void backOnTheSplashOpensMainOnce() {
		SPTools.put(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.GUIDE, 1);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back starts MainActivity at once, which getNextStartedActivity consumes; the later idle
		// covers the splash delay, and the null after settle proves the delayed path started no
		// second MainActivity.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	private static void assertHotDeals(MainActivity main) {
		XListView list = (XListView) main.findViewById(R.id.lvMain);
		// The list fills after a backend call, so this polls for a known deal title instead of
		// reading the adapter at once; the count below also includes any rows XListView adds.
		waitFor("hot deals", () -> texts(list).contains("海鲜自助午餐"));
		ListAdapter adapter = list.getAdapter();
		assertTrue(adapter.getCount() > 3);
		// The main pager must open on its first page, index 0.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
	}
}
