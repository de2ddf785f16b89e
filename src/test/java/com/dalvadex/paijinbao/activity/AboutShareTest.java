/*
 * Robolectric tests that log in a seeded account, open MainActivity's Mine tab and check which
 * intents its rows start: AboutUsActivity, a dial intent, WebViewActivity for the game page, and a
 * share chooser. The game row and the share button only become visible after the user's details
 * load in the background, so each test waits for that before clicking. Inside WebViewActivity,
 * menu opens the title-bar popup and taps one row, and sharedText unwraps the chooser so the
 * assertions can read the text that was shared.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.setting.AboutUsActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About us, contact, the game centre, and sharing: the Mine tab's share button and WebViewActivity's menu. */
public class AboutShareTest extends AppTest {

	private static final String SHARE_TEXT = "玩游戏，拿奖品，赢红包。我的梦想成真就差一点了！亲爱的朋友一起来帮我打气吧！";

	@Test
	public void aboutContactAndGameCentre() {
		login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = MessageTest.mine(main);

		mine.findViewById(R.id.rlAboutUs).performClick();
		AboutUsActivity about = next(main, AboutUsActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("关于我们 | 派金宝："));

		mine.findViewById(R.id.rlContactUs).performClick();
		// Dialling leaves the app, so the raw intent is checked here instead of being built with
		// next.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:076088886666", dial.getDataString());

		View game = mine.findViewById(R.id.rlGame);
		// The row becomes visible only after the user's details load; gameRowHiddenWithoutUpStatus
		// shows that it stays GONE for the other seeded account.
		waitFor("the game row", () -> game.getVisibility() == View.VISIBLE);
		game.performClick();
		WebViewActivity page = next(main, WebViewActivity.class);
		// The page URL carries the seeded user's id 1 and a flag parameter.
		assertEquals("http://play.example/?flag=1&user_id=1", page.getIntent().getStringExtra("uri"));
	}

	@Test
	public void gameRowHiddenWithoutUpStatus() {
		login("13900139000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = MessageTest.mine(main);
		// Waiting on the share button ensures that the details have arrived, so the GONE row below
		// reflects that account and not a screen that has not finished loading.
		waitFor("the user's details", () -> mine.findViewById(R.id.btnShare).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.rlGame).getVisibility());
	}

	@Test
	public void shareTheAppAndThePageMenu() {
		login("13800138000", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = MessageTest.mine(main);
		View share = mine.findViewById(R.id.btnShare);
		waitFor("the share button", () -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		// The app's share text is the fixed slogan, a space, and the user's link without the flag
		// parameter.
		assertEquals(SHARE_TEXT + " http://play.example/?user_id=1", sharedText(shadowOf(main).getNextStartedActivity()));

		mine.findViewById(R.id.rlGame).performClick();
		WebViewActivity page = next(main, WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://play.example/?flag=1&user_id=1", shadowOf(web).getLastLoadedUrl());
		// Loading a different page first shows that refresh goes back to the page's starting URL
		// rather than to the last one loaded.
		web.loadUrl("http://play.example/rank.html");// 在页面里点了别的链接

		menu(page, R.id.llRefresh);
		assertEquals("http://play.example/?flag=1&user_id=1", shadowOf(web).getLastLoadedUrl());
		menu(page, R.id.llShare);
		// Sharing from the page uses its own caption and the same flag-free link as the Mine tab.
		assertEquals("派金宝 惠生活 http://play.example/?user_id=1", sharedText(shadowOf(page).getNextStartedActivity()));
		menu(page, R.id.llBrowser);
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://play.example/?user_id=1", browser.getDataString());
		menu(page, R.id.llCopy);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://play.example/?user_id=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the page's menu from the title bar and taps the row; the menu closes. */
	private static void menu(WebViewActivity page, int row) {
		page.findViewById(R.id.ivOther).performClick();
		// getLatestPopupWindow finds the window that the ivOther click has just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		// Each row has to dismiss the popup, so every menu call starts with the popup closed.
		assertTrue(!popup.isShowing());
	}

	/** The text handed to the share sheet. */
	private static String sharedText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual ACTION_SEND intent travels inside the chooser under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
