/*
 * Search page shared by shop and group-buy search. Typing updates the history list through the
 * adapter's filter (afterTextChanged); a search can be started from the button, the keyboard
 * search/enter action or a tapped history row, and all three go through search(). search() trims
 * the text, rejects empty input, moves the keyword to the front of the saved history, opens the
 * page given by resultIntent and closes itself. Subclasses change only resultIntent, so they share
 * the same history store.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.adapter.SearchAdapter;
import com.dalvadex.paijinbao.model.SearchKey;
import com.dalvadex.paijinbao.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家搜索：输入关键字（或点选搜索历史）后打开搜索结果页
 * 搜索历史以逗号分隔保存在 "search_history" 中，由 SearchAdapter 读取和过滤
 */
public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher {

	/**
	 * Used both as the SharedPreferences file name and as the key of the single string inside it.
	 */
	private static final String HISTORY = "search_history";
	/** 最多保存的历史条数 */
	private static final int MAX_HISTORY = 20;

	/**
	 * Protected so subclasses can build intents from it in resultIntent.
	 */
	protected Context context;
	private Button btnBack, btnSearch;
	private EditText etKey;
	private ListView lvHistory;
	private TextView tvClear;
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		initActivity();
	}

	private void initActivity() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		etKey = (EditText) findViewById(R.id.etKey);
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		tvClear = (TextView) findViewById(R.id.tvClear);

		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tvClear.setOnClickListener(this);

		// The adapter receives this activity as a second argument alongside the context.
		adapter = new SearchAdapter(context, this);
		lvHistory.setAdapter(adapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				if (item instanceof SearchKey) {
					String key = ((SearchKey) item).getContent();
					// 空的历史项不搜索
					if (key != null && key.trim().length() > 0) {
						search(key);
					}
				}
			}
		});

		etKey.addTextChangedListener(this);
		etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Covers both the keyboard's search button and a hardware Enter key; only
				// ACTION_DOWN is matched so one key press does not search twice.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					search(etKey.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnSearch) {
			search(etKey.getText().toString());
		} else if (v == tvClear) {
			adapter.clearSearchHistory();
			// clearSearchHistory 只清空原始数据，重新过滤后列表才更新
			adapter.performFiltering(etKey.getText());
		}
	}

	/**
	 * 保存关键字并打开搜索结果页
	 */
	private void search(String key) {
		// Null is treated like empty text; surrounding spaces are dropped before the empty check
		// and before saving, so "  pizza " is searched and stored as "pizza".
		key = key == null ? "" : key.trim();
		if (key.length() == 0) {
			T.showShort(context, "请输入搜索内容");
			return;
		}
		saveHistory(key);
		startActivity(resultIntent(key));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// This page is closed after opening the result page, so Back from the results skips the
		// search page.
		finish();
	}

	/**
	 * 搜索结果页，关键字放在 "key" 中
	 */
	protected Intent resultIntent(String key) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("key", key);
		return intent;
	}

	/**
	 * 把关键字放到历史的最前面（去掉重复项；逗号是分隔符，关键字中的逗号换成空格）
	 */
	private void saveHistory(String key) {
		String entry = key.replace(",", " ").trim();
		SharedPreferences sp = getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
		// An empty saved string splits into one empty element, which the length check below skips.
		// Worked example: stored "a,b,c" and new key "b" give the list [b, a, c], saved as
		// "b,a,c"; a key "x,y" is stored as "x y".
		String[] old = sp.getString(HISTORY, "").split(",");
		List<String> keys = new ArrayList<String>();
		keys.add(entry);
		for (String k : old) {
			// The size check counts the new entry too, so at most 20 keywords are kept and the
			// oldest ones beyond that are dropped.
			if (k.length() > 0 && !k.equals(entry) && keys.size() < MAX_HISTORY) {
				keys.add(k);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(keys.get(i));
		}
		// commit writes synchronously, so the history is on disk before the result page opens.
		sp.edit().putString(HISTORY, sb.toString()).commit();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit re-filters the history list against the current text.
		adapter.performFiltering(s);
	}
}
