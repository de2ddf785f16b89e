/*
 * Drives the message screens through Robolectric against the in-process backend. Each test opens
 * MainActivity or a message activity, waits for the asynchronous loads with waitFor, and clicks
 * rows. It then checks the uri extra of the WebViewActivity that opened and the status stored in
 * the backend's message records. Screens are followed with next(), and loginFrom hands the login
 * result back to the tab by hand. The backend State from BackendServer.start() is read and changed
 * directly, both to set up cases and to check what the app sent.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.setting.MessageHongNewActivity;
import com.dalvadex.paijinbao.activity.setting.MessageNewActivity;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.custom.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.State;

/** System messages and red packets, from the Mine tab (and the home tile through login). */
public class MessageTest extends AppTest {

	@Test
	public void systemMessagesMarkReadClearFlagAndOpenLinks() {
		login("13800138000", "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View mine = mine(main);
		View btnMessage = mine.findViewById(R.id.btnMessage);
		// The unread flag shows as a BitmapDrawable background on the Mine tab's message button,
		// so the test polls for that drawable type.
		waitFor("the unread flag", () -> btnMessage.getBackground() instanceof BitmapDrawable);

		btnMessage.performClick();
		MessageNewActivity messages = next(main, MessageNewActivity.class);
		XListView list = (XListView) messages.findViewById(R.id.lvMessage1);
		waitFor("system messages", () -> texts(list).contains("美食节开幕 | "));
		assertEquals(2, list.getAdapter().getCount() - 2);// 去掉下拉头和加载更多
		// 新的在前：美食节开幕（带链接），系统维护通知（无链接，打开默认页）
		list.performItemClick(null, 1, 0);
		assertEquals("http://127.0.0.1:8642/page/activity.html?id=1", next(messages, WebViewActivity.class).getIntent().getStringExtra("uri"));
		list.performItemClick(null, 2, 0);
		assertEquals("http://messages.example/", next(messages, WebViewActivity.class).getIntent().getStringExtra("uri"));
		// Opening a message makes the app mark it read in the backend; status 1 in the stored
		// record means read.
		waitFor("both marked read", () -> status(1) == 1 && status(2) == 1);
		// The visible rows are not rebound after the clicks, so both unread dots still show until
		// the list reloads.
		assertEquals(2, unreadDots(list));
		pull(list);
		// After the pull, the reloaded rows carry status 1, so no dot is visible. The text check
		// shows the second message came back with the refresh.
		waitFor("the refreshed list without unread dots", () -> unreadDots(list) == 0 && texts(list).contains("系统维护通知"));

		// Pausing and resuming MainActivity makes the tab check unread state again; with nothing
		// unread left, the BitmapDrawable flag is gone.
		controller.pause().resume();
		waitFor("the unread flag cleared", () -> !(btnMessage.getBackground() instanceof BitmapDrawable));
	}

	@Test
	public void messageButtonLeadsThroughLoginToMessages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a session, the button opens the login screen first; once the login result is
		// handed back, the tab continues to the messages.
		mine(main).findViewById(R.id.btnMessage).performClick();
		loginFrom(main);
		next(main, MessageNewActivity.class);
	}

	@Test
	public void redPacketsOpenWithUserLinkAndMarkRead() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		mine(main).findViewById(R.id.rlMyHong).performClick();
		loginFrom(main);
		MessageHongNewActivity hong = next(main, MessageHongNewActivity.class);
		assertTrue(texts(hong.findViewById(R.id.topTitle)).contains("红包"));
		XListView list = (XListView) hong.findViewById(R.id.lvMessage2);
		waitFor("the user's messages", () -> texts(list).contains("转账成功") && texts(list).contains("恭喜获得10元红包"));
		list.performItemClick(null, 1, 0);
		WebViewActivity page = next(hong, WebViewActivity.class);
		// The opened link is the stored flows_sn link with the logged-in user's id and name
		// appended as query parameters.
		assertEquals("http://127.0.0.1:8642/page/notice.html?flows_sn=F201501080005&user_id=1&user_name=13800138000",
				page.getIntent().getStringExtra("uri"));
		waitFor("message 4 marked read", () -> status(4) == 1);
	}

	@Test
	public void redPacketsOpenSecureLinksAndEmptyAfterRetry() {
		login("13800138000", "123456");
		State state = BackendServer.start().state();
		String secure = "https://127.0.0.1:8642/page/notice.html?flows_sn=F201501080005";
		// Message 4 gets an https link to check that such a link reaches the web view unchanged.
		State.find(state.messages, "message_id", 4L).put("url", secure);
		// Ten extra read user messages go to the front so the list is long enough to scroll away
		// from its top later on.
		for (int i = 1; i <= 10; i++)
			state.messages.add(0, new JSONObject().fluentPut("message_id", 100 + i).fluentPut("kind", "user").fluentPut("user_id", 1)
					.fluentPut("title", "红包" + i).fluentPut("content", "红包内容" + i).fluentPut("url", "").fluentPut("add_time", State.now()).fluentPut("status", 1));
		MessageHongNewActivity hong = Robolectric.buildActivity(MessageHongNewActivity.class).setup().get();
		XListView list = (XListView) hong.findViewById(R.id.lvMessage2);
		waitFor("the user's messages", () -> texts(list).contains("转账成功"));
		list.performItemClick(null, 1, 0);
		assertEquals(secure, next(hong, WebViewActivity.class).getIntent().getStringExtra("uri"));
		waitFor("message 4 marked read", () -> status(4) == 1);

		// 断网时下拉：提示网络异常，列表留着；往下翻后联网，服务端已无消息，点提示重试
		ConnectivityManager cm = (ConnectivityManager) hong.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the pull shows the network tip and the loaded rows stay in
		// place; the original NetworkInfo is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list);
		View tip = hong.findViewById(R.id.llErrorTip);
		waitFor("the network tip", () -> tip.getVisibility() == View.VISIBLE);
		swipeUp(list);
		// The list must be scrolled off its first row, so the retry below starts from a scrolled
		// position.
		assertTrue(list.getFirstVisiblePosition() > 0);
		shadowOf(cm).setActiveNetworkInfo(online);
		// With every user message removed, the retry through the tip gets an empty answer and the
		// tip switches to the empty text.
		state.messages.removeIf(m -> "user".equals(m.getString("kind")));
		tip.performClick();
		waitFor("the empty tip", () -> texts(tip).contains("暂无信息"));
		swipeUp(list);
		// Only the header and footer remain, and no red-packet text is left in any row.
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertFalse(texts(list), texts(list).contains("红包"));
	}

	@Test
	public void bannerAndFilmTileLeadThroughLoginToRedPackets() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView home = (XListView) main.findViewById(R.id.lvMain);
		waitFor("the home tiles", () -> texts(home).contains("电影"));
		// 第三个广告 a_type 4（领红包）
		AdapterView<?> banner = (AdapterView<?>) ((ViewGroup) home.getChildAt(1).findViewById(R.id.bvBanner)).getChildAt(0);
		banner.performItemClick(null, 2, 0);
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		// The login screen is started with 20 in its result extra. The film tile below uses the
		// same value before the tab moves on to red packets.
		assertEquals(20, next(main, LoginActivity.class).getIntent().getIntExtra("result", 0));

		home.getChildAt(2).findViewById(R.id.llFilm).performClick();
		assertEquals(20, loginFrom(main).getIntent().getIntExtra("result", 0));
		MessageHongNewActivity hong = next(main, MessageHongNewActivity.class);
		XListView list = (XListView) hong.findViewById(R.id.lvMessage2);
		waitFor("the user's messages", () -> texts(list).contains("转账成功"));

		// 已登录的用户再开首页：电影直接打开红包
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView home2 = (XListView) again.findViewById(R.id.lvMain);
		waitFor("the home tiles", () -> texts(home2).contains("电影"));
		home2.getChildAt(2).findViewById(R.id.llFilm).performClick();
		waitFor("the next screen", () -> shadowOf(again).peekNextStartedActivity() != null);
		next(again, MessageHongNewActivity.class);
	}

	/** Logs in on the login screen the tab opened and hands its result back to the tab. */
	private static LoginActivity loginFrom(MainActivity main) {
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		LoginActivity login = next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.etMobile)).setText("13800138000");
		((EditText) login.findViewById(R.id.etPassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes itself once the backend accepts the credentials.
		waitFor("the login", login::isFinishing);
		// Robolectric does not pass results between activities, so the login's result code and
		// result intent are given to the tab by hand.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	/** The Mine tab's page, after a click on its tab. */
	static View mine(MainActivity main) {
		main.findViewById(R.id.tabMy).performClick();
		// FragmentPagerAdapter tags each page's fragment with the pager id and the page position;
		// position 2 is the Mine page, which exists after the tab click.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":2").getView();
	}

	private static int status(long messageId) {
		// Reads the stored status straight from the shared backend State rather than from the
		// screen.
		return State.find(BackendServer.start().state().messages, "message_id", messageId).getIntValue("status");
	}

	private static int unreadDots(XListView list) {
		int n = 0;
		// Only attached children are counted, so rows scrolled out of view are ignored; rows
		// without a dot view, such as the header and footer, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View dot = list.getChildAt(i).findViewById(R.id.tvMsgUnread);
			if (dot != null && dot.getVisibility() == View.VISIBLE) {
				n++;
			}
		}
		return n;
	}

	/** A finger pushes the list up by most of its height. */
	private static void swipeUp(XListView list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y=280 and moves up in 20-pixel steps to y=40, a 240-pixel drag.
		// Event times rise with each step, from t+40 at y=260 to t+260 at y=40, and the up event
		// comes at t+300.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 280, 0));
		for (int y = 260; y >= 40; y -= 20)
			list.onTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 40, 0));
		// Idling the main looper lets the scroll, and any loading it posts, run before the caller
		// checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
