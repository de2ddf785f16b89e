/*
 * Drives the app's browsing screens under Robolectric against a backend whose State tables some
 * tests edit before a screen loads. Each test starts the app as a user would through main() or a
 * helper built on it, waits for asynchronous loads, and checks list rows and the intents the taps
 * start. The helpers share conventions: items() unwraps the header adapter so counts and indices
 * cover only data rows, row() renders a fresh row view and joins its texts, and item clicks pass
 * the adapter index plus one. slowNetwork() blocks AsyncTask's serial executor until the test
 * releases it, so a test can act while a request is still pending.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.shop.PictureViewActivity;
import com.dalvadex.paijinbao.activity.shop.SearchActivity;
import com.dalvadex.paijinbao.activity.shop.SearchResultActivity;
import com.dalvadex.paijinbao.activity.shop.ShopCommentActivity;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.activity.shop.ShopTypeActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanComitOrderActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanCommentActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanDetailActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanSearchActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanSearchResultActivity;
import com.dalvadex.paijinbao.common.Constant;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.BannerView;
import com.dalvadex.paijinbao.custom.ExpandTabView;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.ShopClass;
import com.dalvadex.paijinbao.model.TuanDetailShop;
import com.dalvadex.paijinbao.tools.SPTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.State;

/** Browsing: home deals, district, merchants, categories, search, merchant and deal details, comments, exit. */
public class BrowseTest extends AppTest {

	@Test
	public void homeDealsPageRefreshAndOpenTheirScreens() {
		MainActivity main = main();
		XListView list = (XListView) main.findViewById(R.id.lvMain);
		// The first page shows 12 rows. Index 0 is the banner and index 1 the category tiles, so
		// deals start at index 2.
		waitFor("hot deals", () -> items(list).getCount() == 12);
		has(row(list, 2), "海港自助餐厅 | 海鲜自助午餐 | ￥79.00");
		// Page 2 appends only one row, so the footer switches to its end text.
		loadMore(list);
		waitFor("page 2", () -> items(list).getCount() == 13);
		has(row(list, 12), "夜场欢唱4小时");
		assertEquals("没有更多了", footer(list).getText().toString());
		// The pull brings the count back to 12, which shows that a refresh replaces the list
		// instead of appending to it.
		pull(list);
		waitFor("refresh", () -> items(list).getCount() == 12);

		// Position 3 lands on adapter index 2 because the list's header takes position 0. The same
		// one-step shift appears in openShop2 and openDeal4.
		list.performItemClick(null, 3, 3);
		Intent deal = shadowOf(main).getNextStartedActivity();
		assertEquals(TuanDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(3, deal.getLongExtra("tuanId", 0));
		assertEquals(2, deal.getLongExtra("shopId", 0));

		// getView with a null convertView inflates a detached tiles row, and its click listeners
		// still start screens.
		View tiles = items(list).getView(1, null, list);
		tiles.findViewById(R.id.llFood).performClick();
		Intent food = shadowOf(main).getNextStartedActivity();
		assertEquals(TuanSearchResultActivity.class.getName(), food.getComponent().getClassName());
		assertEquals(1, food.getLongExtra("classId", 0));
		tiles.findViewById(R.id.llEnte).performClick();
		assertEquals("休闲娱乐", shadowOf(main).getNextStartedActivity().getStringExtra("parentName"));
		tiles.findViewById(R.id.llMore).performClick();
		assertEquals(ShopTypeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rlSearch).performClick();
		next(main, SearchActivity.class);
		main.findViewById(R.id.ibtnNearby).performClick();
		next(main, SearchResultActivity.class);

		BannerView banner = (BannerView) items(list).getView(0, null, list).findViewById(R.id.bvBanner);
		// The banner's first child is an AdapterView of 4 entries. Clicking entry 1 must open that
		// entry's shop.
		AdapterView<?> flow = (AdapterView<?>) banner.getChildAt(0);
		assertEquals(4, flow.getCount());
		flow.performItemClick(null, 1, 1);
		ShopDetailActivity shop = next(main, ShopDetailActivity.class);
		waitFor("the banner's shop", () -> texts(shop.findViewById(R.id.tvShopName)).contains("老城记火锅"));
	}

	@Test
	public void pickedDistrictIsStoredAndShown() {
		// While the blocker holds the serial executor, the first page cannot answer. The district
		// must therefore update its label and preference at once, not after a load.
		CountDownLatch slow = slowNetwork();// the first page is still loading when the district is picked
		MainActivity main = main();
		TextView city = (TextView) main.findViewById(R.id.selCity);
		assertEquals("全城", city.getText().toString());
		city.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		pick((ListView) popup.getContentView().findViewById(R.id.list), 1);
		assertFalse(popup.isShowing());
		assertEquals("石岐", city.getText().toString());
		// The preference is read with a long default, so the stored id must be a long. An int 0
		// default would not match.
		assertEquals(3084L, SPTools.get(main, "_sp_area_id", 0L));
		slow.countDown();
		// Releasing the latch lets the queued requests run, and the list refills for the chosen
		// district.
		waitFor("the reload", () -> items((ListView) main.findViewById(R.id.lvMain)).getCount() == 12);
		// A fresh MainActivity reads the stored district, so the label survives a restart.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("石岐", ((TextView) again.findViewById(R.id.selCity)).getText().toString());
	}

	@Test
	public void merchantsTabFiltersPagesAndOpensAShop() {
		MainActivity main = main();
		// The types are cached before the server renames class 1. The tab title checked later
		// still reads 美食, which proves the picker uses the cached list.
		waitFor("the cached types", () -> new File(Constant.CACHE_FILE + ShopClass.CACHE_NAME).isFile());
		State.find(BackendServer.start().state().classes, "c_id", 1L).put("class_name", "美食（新）");
		main.findViewById(R.id.tabSale).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.topBack).getVisibility());
		XListView list = (XListView) main.findViewById(R.id.lvShop);
		// The 11 rows are the "当前：" location row plus 10 shops. Page 2 adds one more shop.
		waitFor("shops", () -> items(list).getCount() == 11);
		has(row(list, 0), "当前：");
		loadMore(list);
		waitFor("page 2", () -> items(list).getCount() == 12);

		ExpandTabView tabs = (ExpandTabView) main.findViewById(R.id.expandtab_view);
		View types = tab(tabs, 0);
		// Index 1 of the parent list is 美食 and index 0 of the sub list narrows within it, leaving
		// 7 rows including the location row.
		pick((ListView) types.findViewById(R.id.listView), 1);// 美食
		pick((ListView) types.findViewById(R.id.listView2), 0);
		waitFor("美食", () -> items(list).getCount() == 7);
		assertEquals("美食", tabs.getTitle(0));
		has(row(list, 1), "老城记火锅");
		// Sort results are checked from index 2 on, because index 0 is always the location row.
		pick((ListView) tab(tabs, 2).findViewById(R.id.lvSort), 1);// 最新发布
		waitFor("newest", () -> row(list, 2).contains("古镇西餐厅"));
		has(row(list, 1), "樱花日本料理");
		pick((ListView) tab(tabs, 2).findViewById(R.id.lvSort), 2);// 评分最高
		waitFor("best score", () -> row(list, 2).contains("老城记火锅"));
		pick((ListView) tab(tabs, 1).findViewById(R.id.lvSort), 2);// 东区
		// Area filtering leaves 2 rows: the location row and one shop.
		waitFor("东区", () -> items(list).getCount() == 2);
		has(row(list, 1), "海港自助餐厅");

		// Position 2 is adapter index 1, the only shop left after the 东区 filter.
		list.performItemClick(null, 2, 2);
		ShopDetailActivity shop = next(main, ShopDetailActivity.class);
		waitFor("shop detail", () -> texts(shop.findViewById(R.id.tvShopName)).contains("海港自助餐厅"));
	}

	@Test
	public void allCategoriesOpenSearchResultsOfASubCategory() {
		ShopTypeActivity types = openFromHomeTile(R.id.llMore, ShopTypeActivity.class);
		ListView tree = (ListView) types.findViewById(R.id.lvShopType);
		waitFor("categories", () -> items(tree).getCount() == 7);
		// Idling the main looper lets the ListView lay out, so getChildAt returns real children
		// instead of null.
		shadowOf(Looper.getMainLooper()).idle();
		has(texts(tree.getChildAt(0)), "热门 | 火锅 | 自助餐 | 川湘菜 | 日本料理 | KTV");
		has(texts(tree.getChildAt(1)), "美食 | 粤菜 | 西餐 | 川湘菜 | 日本料理 | 火锅 | 自助餐");
		GridView subs = (GridView) items(tree).getView(1, null, tree).findViewById(R.id.cgvSubClass);
		// Sub button 4 counts from 粤菜 in the row's text order, so it is 火锅. The result title
		// confirms this.
		subs.getAdapter().getView(4, null, subs).findViewById(R.id.btnSubTypeName).performClick();
		SearchResultActivity result = next(types, SearchResultActivity.class);
		assertEquals("火锅", ((TextView) result.findViewById(R.id.topTitle)).getText().toString());
		XListView list = (XListView) result.findViewById(R.id.lvShop);
		waitFor("hot-pot shops", () -> items(list).getCount() == 2);
		has(row(list, 1), "老城记火锅");
	}

	@Test
	public void searchListsMatchingMerchantsOrTheNoDataTip() {
		MainActivity main = main();
		SearchResultActivity result = search(main, SearchActivity.class, SearchResultActivity.class, "自助");
		XListView list = (XListView) result.findViewById(R.id.lvShop);
		waitFor("matches", () -> items(list).getCount() == 2);
		has(row(list, 1), "海港自助餐厅");

		SearchResultActivity none = search(main, SearchActivity.class, SearchResultActivity.class, "没有这家店");
		waitFor("no-data tip", () -> texts(none.findViewById(R.id.llErrorTip)).contains("暂无信息"));
		// The count stays 1 because only the row that precedes matches remains. No shop row is
		// added for an unmatched key.
		assertEquals(1, items((ListView) none.findViewById(R.id.lvShop)).getCount());
	}

	@Test
	public void groupBuyMerchantsOfACategoryFilterSearchAndOpenAShop() {
		TuanSearchResultActivity tuan = openFromHomeTile(R.id.llFood, TuanSearchResultActivity.class);
		assertEquals("美食", ((TextView) tuan.findViewById(R.id.topTitle)).getText().toString());
		XListView list = (XListView) tuan.findViewById(R.id.lvShop);
		// Group-buy lists have no location row, so the first shop sits at index 0 and position 1
		// opens it.
		waitFor("group-buy shops", () -> items(list).getCount() == 4);
		has(row(list, 0), "老城记火锅 | 5.0 | 火锅");
		has(row(list, 0), "双人火锅套餐");
		ExpandTabView tabs = (ExpandTabView) tuan.findViewById(R.id.expandtab_view);
		pick((ListView) tab(tabs, 2).findViewById(R.id.lvSort), 2);// 评分最高
		waitFor("best score", () -> row(list, 0).contains("樱花日本料理"));
		pick((ListView) tab(tabs, 1).findViewById(R.id.lvSort), 2);// 东区
		waitFor("东区", () -> items(list).getCount() == 1);
		list.performItemClick(null, 1, 1);
		ShopDetailActivity shop = next(tuan, ShopDetailActivity.class);
		assertEquals(2, shop.getIntent().getLongExtra("shopId", 0));

		// search() only taps rlSearch for MainActivity, so this screen's search button is tapped
		// here first.
		tuan.findViewById(R.id.ibtnSearch).performClick();
		TuanSearchResultActivity found = search(tuan, TuanSearchActivity.class, TuanSearchResultActivity.class, "刺身");
		XListView list2 = (XListView) found.findViewById(R.id.lvShop);
		waitFor("search", () -> items(list2).getCount() == 1);
		has(row(list2, 0), "樱花日本料理");
	}

	@Test
	public void merchantDetailsShowItsDealsRulesCommentsAndActions() {
		ShopDetailActivity shop = openShop2();
		assertEquals("4.3", ((TextView) shop.findViewById(R.id.tvScore)).getText().toString());
		assertEquals("中山市东区中山三路88号", ((TextView) shop.findViewById(R.id.tvAddress)).getText().toString());
		waitFor("its deals, rules and comments", () -> items((ListView) shop.findViewById(R.id.lvComment)).getCount() == 3
				&& items((ListView) shop.findViewById(R.id.lvTuan)).getCount() == 2
				&& items((ListView) shop.findViewById(R.id.lvSale)).getCount() == 1);
		// The deal count label comes from the 2 deals loaded for this shop.
		assertEquals("( 2 )", ((TextView) shop.findViewById(R.id.tvTuanQuantity)).getText().toString());
		has(row((ListView) shop.findViewById(R.id.lvSale), 0), "消费满100元可用代金抵10元");
		has(row((ListView) shop.findViewById(R.id.lvTuan), 0), "￥ | 79.00 | + | 9.00 | 代金");
		assertEquals(View.VISIBLE, shop.findViewById(R.id.rlMoreComment).getVisibility());

		shop.findViewById(R.id.llPhone).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:076088001002", dial.getDataString());
		shop.findViewById(R.id.llAddress).performClick();
		// With nothing registered for the geo intent, the tap shows a toast instead of starting a
		// screen.
		assertEquals("检测到您未安装地图应用", ShadowToast.getTextOfLatestToast());
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:22.5168,113.4015?q=中山市东区中山三路88号"));
		// Registering a resolver for exactly this intent makes the next tap start it with the same
		// geo data.
		shadowOf(shop.getPackageManager()).addResolveInfoForIntent(map, mapApp());
		shop.findViewById(R.id.llAddress).performClick();
		assertEquals(map.getData(), shadowOf(shop).getNextStartedActivity().getData());
		shop.findViewById(R.id.ivLogo).performClick();
		assertEquals("shop/2.png", next(shop, PictureViewActivity.class).getIntent().getStringExtra("url"));
		shop.findViewById(R.id.ivOther).performClick();
		Intent share = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share goes out as a chooser, and the real send intent with the text sits in
		// EXTRA_INTENT.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("海港自助餐厅"));
	}

	@Test
	public void allCommentsOfAMerchantArePaged() {
		ShopDetailActivity shop = openShop2();
		waitFor("the more bar", () -> shop.findViewById(R.id.rlMoreComment).getVisibility() == View.VISIBLE);
		shop.findViewById(R.id.rlMoreComment).performClick();
		ShopCommentActivity comments = next(shop, ShopCommentActivity.class);
		XListView list = (XListView) comments.findViewById(R.id.lvComment);
		waitFor("page 1", () -> items(list).getCount() == 10);
		loadMore(list);
		// Page 1 holds 10 comments and page 2 adds 2. The footer then reads its end text.
		waitFor("page 2", () -> items(list).getCount() == 12);
		has(row(list, 11), "生蚝很多");
		assertFalse(row(list, 0).contains("该评价已隐藏"));
		assertEquals("没有更多了", footer(list).getText().toString());
	}

	@Test
	public void dealDetailsShowPricesRulesOtherDealsAndBuy() {
		TuanDetailActivity deal = openDeal4();
		// The parent of tvCash holds the price block, so its joined texts check cash, voucher,
		// list price and sold count in order.
		has(texts((View) deal.findViewById(R.id.tvCash).getParent()), "￥ | 119.00 | + | 10.00 | 代金 | 188元 | 已售215");
		// Only the format yyyy-MM-dd is checked, because the due date's value varies.
		assertTrue(((TextView) deal.findViewById(R.id.tvDueDate)).getText().toString().matches("截止到 \\d{4}-\\d{2}-\\d{2}"));
		assertEquals("仅限晚市使用", ((TextView) deal.findViewById(R.id.tvBuyInfo)).getText().toString());
		assertEquals("海鲜自助晚餐1位，含刺身、烤肉、甜品", ((TextView) deal.findViewById(R.id.tvRule)).getText().toString());
		waitFor("other deals and rules", () -> items((ListView) deal.findViewById(R.id.lvTuan)).getCount() == 1
				&& items((ListView) deal.findViewById(R.id.lvSale)).getCount() == 1
				&& items((ListView) deal.findViewById(R.id.lvComment)).getCount() == 3);
		has(row((ListView) deal.findViewById(R.id.lvTuan), 0), "【海港自助餐厅】海鲜自助午餐");

		deal.findViewById(R.id.btnBuy).performClick();
		Intent buy = shadowOf(deal).getNextStartedActivity();
		assertEquals(TuanComitOrderActivity.class.getName(), buy.getComponent().getClassName());
		// The buy screen receives the whole deal as a serializable extra, and its gg_id is the
		// opened deal 4.
		assertEquals(4, ((TuanDetailShop) buy.getSerializableExtra("tuanshop")).getGg_id());
	}

	@Test
	public void allCommentsOfADealArePaged() {
		XListView list = dealComments();
		loadMore(list);
		waitFor("page 2", () -> items(list).getCount() == 11);
		has(row(list, 10), "晚市品种丰富");
	}

	@Test
	public void backAsksThenExitClosesTheApp() {
		MainActivity main = main();
		// Another screen is open on top, so the exit check also covers screens other than main.
		ShopTypeActivity types = openFromHomeTile(main, R.id.llMore, ShopTypeActivity.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btnCancel).performClick();
		assertFalse(ask.isShowing());
		// Cancel only closes the dialog. The main screen keeps running.
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAffirm).performClick();
		assertTrue(main.isFinishing());
		// Confirming exit finishes both main and the category screen opened above it.
		assertTrue(types.isFinishing());
	}

	@Test
	public void namedCategoryScreensLoadTheirFirstPageOnce() {
		// The location must be known before the category screens ask for shops, and main() starts
		// it through the splash.
		main();// the app is running: its location is known
		// opened with a category name and no unRefresh, the first page is asked for once
		SearchResultActivity hotPot = Robolectric.buildActivity(SearchResultActivity.class, category(SearchResultActivity.class, 24L, "热门", "火锅"))
				.setup().get();
		// Exact counts after settle() prove a single request. A second first-page request would
		// append duplicate rows beyond 2.
		settle();
		XListView shops = (XListView) hotPot.findViewById(R.id.lvShop);
		assertEquals(2, items(shops).getCount());
		has(row(shops, 0), "当前：");
		has(row(shops, 1), "老城记火锅");
		assertEquals(View.GONE, hotPot.findViewById(R.id.llErrorTip).getVisibility());

		TuanSearchResultActivity food = Robolectric.buildActivity(TuanSearchResultActivity.class,
				category(TuanSearchResultActivity.class, 1L, "美食", "")).setup().get();
		settle();
		XListView deals = (XListView) food.findViewById(R.id.lvShop);
		assertEquals(4, items(deals).getCount());
		assertEquals("没有更多了", footer(deals).getText().toString());

		// Opening main with category extras presets the merchants tab, so its type title shows 美食
		// without a pick.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, category(MainActivity.class, 1L, "美食", "")).setup().get();
		main.findViewById(R.id.tabSale).performClick();
		XListView tab = (XListView) main.findViewById(R.id.lvShop);
		waitFor("美食 shops", () -> items(tab).getCount() == 7);
		assertEquals("美食", ((ExpandTabView) main.findViewById(R.id.expandtab_view)).getTitle(0));

		// offline, the same screens show the network tip
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SearchResultActivity offline = Robolectric.buildActivity(SearchResultActivity.class,
				category(SearchResultActivity.class, 24L, "热门", "火锅")).setup().get();
		has(texts(offline.findViewById(R.id.llErrorTip)), "网络异常");
		TuanSearchResultActivity offlineTuan = Robolectric.buildActivity(TuanSearchResultActivity.class,
				category(TuanSearchResultActivity.class, 1L, "美食", "")).setup().get();
		has(texts(offlineTuan.findViewById(R.id.llErrorTip)), "网络异常");
	}

	@Test
	public void refreshWhileMoreCommentsLoadShowsTheFirstPage() {
		XListView list = dealComments();
		// Both the load-more and the refresh queue behind the blocker, in that order.
		CountDownLatch slow = slowNetwork();// both requests wait
		loadMore(list);
		pull(list);
		slow.countDown();
		settle();
		// After both run, exactly 10 rows remain. The refresh's first page wins, and page 2 rows
		// are not left appended.
		assertEquals(10, items(list).getCount());
		// Loading more still works afterwards, so the paging state was reset with the refresh.
		loadMore(list);
		waitFor("page 2", () -> items(list).getCount() == 11);
		has(row(list, 10), "晚市品种丰富");
	}

	@Test
	public void dealThatFailedToLoadIgnoresShopAndPictureTaps() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuanDetailActivity.class);
		// Deal 999 cannot load. The shop and picture taps must then start nothing, which the null
		// next intent checks.
		TuanDetailActivity deal = Robolectric.buildActivity(TuanDetailActivity.class, intent.putExtra("tuanId", 999L).putExtra("shopId", 2L))
				.setup().get();
		settle();
		deal.findViewById(R.id.layout_shop).performClick();
		deal.findViewById(R.id.ivLogo).performClick();
		assertNull(shadowOf(deal).getNextStartedActivity());
	}

	@Test
	public void expandedRulesOfAShopShowEveryRow() {
		State st = BackendServer.start().state();
		// Rule 2 is cloned under ids 6 to 8, so shop 2 has 4 rules instead of the single one seen
		// in other tests.
		for (long id = 6; id <= 8; id++) {
			JSONObject rule = (JSONObject) State.find(st.rules, "rule_id", 2L).clone();
			rule.put("rule_id", id);
			st.rules.add(rule);
		}
		ShopDetailActivity shop = openShop2();
		ListView sales = (ListView) shop.findViewById(R.id.lvSale);
		waitFor("four rules", () -> items(sales).getCount() == 4);
		// The collapsed list is sized for 3 rows: 3 × 80dp plus 2 dividers. Expanded, it is sized
		// for n rows as n × 80dp + (n − 1) dividers, so 4 rows and 3 dividers.
		assertEquals(3 * Tools.dp2px(shop, 80) + 2 * sales.getDividerHeight(), sales.getLayoutParams().height);
		shop.findViewById(R.id.llMoreSale).performClick();
		assertEquals(4 * Tools.dp2px(shop, 80) + 3 * sales.getDividerHeight(), sales.getLayoutParams().height);
	}

	@Test
	public void closedCategoriesScreenIsNotKept() {
		ActivityController<ShopTypeActivity> types = Robolectric.buildActivity(ShopTypeActivity.class).setup();
		settle();
		types.get().finish();
		types.pause().stop().destroy();
		// Finishing and destroying the screen must clear its static instance.
		assertNull(ShopTypeActivity.instance);
	}

	@Test
	public void reusedRowsOfShopsWithoutPictureShowThePlaceholder() {
		State st = BackendServer.start().state();
		// Shop 2 loses its logo and its deals lose their pictures, so its rows have nothing to
		// load.
		State.find(st.shops, "shop_id", 2L).put("logo", "");
		for (JSONObject deal : State.where(st.deals, "shop_id", 2L)) {
			deal.put("i_url", "");
		}
		MainActivity main = main();
		main.findViewById(R.id.tabSale).performClick();
		XListView shops = (XListView) main.findViewById(R.id.lvShop);
		waitFor("shops", () -> items(shops).getCount() == 11);
		// A row first drawn for a shop with a picture and then reused for 海港 must drop the old
		// picture.
		assertTrue(placeholder(reuseRow(shops, "老城记火锅", "海港自助餐厅")));

		TuanSearchResultActivity tuan = openFromHomeTile(main, R.id.llFood, TuanSearchResultActivity.class);
		XListView sales = (XListView) tuan.findViewById(R.id.lvShop);
		waitFor("group-buy shops", () -> items(sales).getCount() == 4);
		assertTrue(placeholder(reuseRow(sales, "老城记火锅", "海港自助餐厅")));
	}

	@Test
	public void groupBuyShopWithoutLocationIsListed() {
		// Shop 1 loses "lat" but must still be listed with its deal.
		State.find(BackendServer.start().state().shops, "shop_id", 1L).remove("lat");
		TuanSearchResultActivity tuan = openFromHomeTile(R.id.llFood, TuanSearchResultActivity.class);
		XListView list = (XListView) tuan.findViewById(R.id.lvShop);
		waitFor("group-buy shops", () -> items(list).getCount() == 4);
		has(row(list, index(list, "老城记火锅")), "双人火锅套餐");
	}

	@Test
	public void shopScoresLoadOnADeviceWithACommaDecimalMark() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma. The score must still parse and show as
		// 4.3.
		Locale.setDefault(Locale.GERMANY);
		try {
			MainActivity main = main();
			main.findViewById(R.id.tabSale).performClick();
			XListView list = (XListView) main.findViewById(R.id.lvShop);
			waitFor("shops", () -> items(list).getCount() == 11);
			has(texts(items(list).getView(index(list, "海港自助餐厅"), null, list).findViewById(R.id.tvScore)), "4.3");
		} finally {
			// The default locale is restored even when an assertion fails, so later tests run with
			// the original locale.
			Locale.setDefault(locale);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The app as a user starts it: the splash screen (which starts the location) and its jump button. */
	private static MainActivity main() {
		// The splash screen starts the location, so skipping it would leave location-based loads
		// without a position.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.btnJump).performClick();
		return next(splash, MainActivity.class);
	}

	/** Clicks a tile of the home list's second row and follows the started screen. */
	private static <T extends Activity> T openFromHomeTile(int tile, Class<T> type) {
		return openFromHomeTile(main(), tile, type);
	}

	private static <T extends Activity> T openFromHomeTile(MainActivity main, int tile, Class<T> type) {
		XListView list = (XListView) main.findViewById(R.id.lvMain);
		// Only rows 0 and 1 are needed, so any count above 2 is enough.
		waitFor("hot deals", () -> items(list).getCount() > 2);
		items(list).getView(1, null, list).findViewById(tile).performClick();
		return next(main, type);
	}

	/** Holds the app's tasks back until the returned latch is counted down. */
	private static CountDownLatch slowNetwork() {
		// The serial executor runs one task at a time. A task parked on this latch therefore holds
		// back every later serial task until countDown.
		CountDownLatch slow = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked, since the Runnable cannot throw
				// InterruptedException.
				throw new RuntimeException(e);
			}
		});
		return slow;
	}

	/** The intent of a category tile or button, as the app sends it but without "unRefresh". */
	private static Intent category(Class<? extends Activity> screen, long classId, String parentName, String childName) {
		// Leaving out "unRefresh" is what the first-page-once test relies on.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("classId", classId)
				.putExtra("parentName", parentName).putExtra("childName", childName);
	}

	/** Types the key into the search screen the given one opens, and follows the results screen. */
	private static <T extends Activity> T search(Activity from, Class<? extends Activity> searchType, Class<T> resultType,
			String key) {
		if (from instanceof MainActivity) {
			from.findViewById(R.id.rlSearch).performClick();
		}
		// The search screen must already have been started by the caller's tap or by the rlSearch
		// tap above.
		Activity search = next(from, searchType);
		((EditText) search.findViewById(R.id.etKey)).setText(key);
		search.findViewById(R.id.btnSearch).performClick();
		return next(search, resultType);
	}

	/** Merchants tab → 海港自助餐厅. */
	private static ShopDetailActivity openShop2() {
		MainActivity main = main();
		main.findViewById(R.id.tabSale).performClick();
		XListView list = (XListView) main.findViewById(R.id.lvShop);
		waitFor("shops", () -> items(list).getCount() == 11);
		// The scan starts at 1 to skip the location row.
		int at = 1;
		while (!row(list, at).contains("海港自助餐厅")) {
			at++;
		}
		// The click passes at + 1 because the list header shifts positions by one.
		list.performItemClick(null, at + 1, at + 1);
		ShopDetailActivity shop = next(main, ShopDetailActivity.class);
		waitFor("shop detail", () -> texts(shop.findViewById(R.id.tvShopName)).contains("海港自助餐厅"));
		return shop;
	}

	/** The second hot deal's "more comments" screen, its first page shown. */
	private static XListView dealComments() {
		TuanDetailActivity deal = openDeal4();
		waitFor("the more bar", () -> deal.findViewById(R.id.rlMoreComment).getVisibility() == View.VISIBLE);
		deal.findViewById(R.id.rlMoreComment).performClick();
		TuanCommentActivity comments = next(deal, TuanCommentActivity.class);
		XListView list = (XListView) comments.findViewById(R.id.lvComment);
		waitFor("page 1", () -> items(list).getCount() == 10);
		return list;
	}

	/** Home list → second hot deal, 海鲜自助晚餐. */
	private static TuanDetailActivity openDeal4() {
		MainActivity main = main();
		XListView list = (XListView) main.findViewById(R.id.lvMain);
		waitFor("hot deals", () -> items(list).getCount() == 12);
		// Row 3 is checked first, so a changed order fails here and not later on a wrong screen.
		has(row(list, 3), "海鲜自助晚餐");
		list.performItemClick(null, 4, 4);
		TuanDetailActivity deal = next(main, TuanDetailActivity.class);
		waitFor("deal detail", () -> texts(deal.findViewById(R.id.tvTuanName)).contains("海鲜自助晚餐"));
		return deal;
	}

	private static void has(String text, String part) {
		// The message shows the whole text and the missing part, so a failure shows what the row
		// did read.
		assertTrue("<" + text + "> lacks <" + part + ">", text.contains(part));
	}

	/** A map app that takes the geo: intent. */
	private static android.content.pm.ResolveInfo mapApp() {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.map";
		info.activityInfo.name = "com.example.map.MapActivity";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "com.example.map";
		return info;
	}

	private static ListAdapter items(ListView list) {
		ListAdapter a = list.getAdapter();
		// XListView wraps its adapter with header and footer views. Unwrapping keeps counts and
		// indices to data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of the row the list's adapter draws at the given index. */
	private static String row(ListView list, int index) {
		ListAdapter a = items(list);
		// Past the end it returns "", so waitFor conditions that use contains stay false instead
		// of throwing.
		return index < a.getCount() ? texts(a.getView(index, null, list)) : "";
	}

	/** The index of the list's first row that shows the text. */
	private static int index(ListView list, String text) {
		// The count is read on every pass. A missing text ends in an AssertionError naming it.
		for (int i = 0; i < items(list).getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Binds the row of the first shop, waits for its picture, then reuses that row view for the second shop. */
	private static ImageView reuseRow(ListView list, String pictured, String bare) {
		View view = items(list).getView(index(list, pictured), null, list);
		ImageView logo = (ImageView) view.findViewById(R.id.ivLogo);
		waitFor("the picture of " + pictured, () -> !placeholder(logo));
		items(list).getView(index(list, bare), view, list);
		has(texts(view), bare);
		return logo;
	}

	/** Taps a row of a picker list (type, area, sort, district). */
	private static void pick(ListView list, int index) {
		// The tap goes to the row's llTypeLeft layout, not performItemClick, because that inner
		// layout carries the click handler.
		items(list).getView(index, null, list).findViewById(R.id.llTypeLeft).performClick();
	}

	/** Opens the filter tab and returns its panel. */
	private static View tab(ExpandTabView tabs, int index) {
		// seen advances only for ToggleButton children, since && skips the increment otherwise.
		// Other children never count toward the index.
		int seen = -1;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i) instanceof android.widget.ToggleButton && ++seen == index) {
				tabs.getChildAt(i).performClick();
			}
		}
		// The panel is the latest popup, so it must be the one the toggle just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("tab " + index + " open", popup.isShowing());
		if (index == 0) {// the type tab fills once BusinessClass/get_list answers
			waitFor("the types", () -> popup.getContentView().findViewById(R.id.listView) != null);
		}
		return popup.getContentView();
	}

	private static TextView footer(XListView list) {
		try {
			// The footer's hint TextView is private to XListView, so it is read by reflection.
			Field f = XListView.class.getDeclaredField("mFooterHint");
			f.setAccessible(true);
			return (TextView) f.get(list);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the list's "加载更多" footer. */
	private static void loadMore(XListView list) {
		// The footer must read 加载更多 first. A list already at its end fails here instead of
		// silently not loading.
		assertEquals("加载更多", footer(list).getText().toString());
		footer(list).performClick();
	}
}
