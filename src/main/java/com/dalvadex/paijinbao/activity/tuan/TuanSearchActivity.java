/*
 * Group-buy search: reuses the whole search page and its shared keyword history, changing only the
 * result page that a search opens.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;

import com.dalvadex.paijinbao.activity.shop.SearchActivity;

/**
 * 团购搜索：与商家搜索相同，结果在 TuanSearchResultActivity 中显示
 */
public class TuanSearchActivity extends SearchActivity {

	@Override
	protected Intent resultIntent(String key) {
		Intent intent = new Intent(context, TuanSearchResultActivity.class);
		intent.putExtra("key", key);
		return intent;
	}
}
