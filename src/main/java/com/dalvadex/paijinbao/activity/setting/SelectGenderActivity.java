/*
 * Lets the user pick a gender from a two-row list and returns the choice to the caller.
 * initActivity fills genders with ids 1 and 2 and their display names, then binds GenderAdapter to
 * the ListView. A tap puts the chosen id under "sex" and the name under "gender" in a result
 * intent, sets result code 1, and finishes.
 */
package com.dalvadex.paijinbao.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.Elem;

import java.util.ArrayList;
import java.util.List;

public class SelectGenderActivity extends BaseActivity {
	/**
	 * Each entry's resId doubles as the returned "sex" value and the adapter's item id. The list
	 * is filled once per activity instance, in initActivity.
	 */
	private List<Elem> genders = new ArrayList<Elem>();
	private ListView lvGender;
	private GenderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity();
	}

	private void initActivity() {
		genders.add(new Elem(1, "男"));
		genders.add(new Elem(2, "女"));

		adapter = new GenderAdapter();
		lvGender = (ListView) findViewById(R.id.lvGender);
		lvGender.setAdapter(adapter);

		lvGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes genders directly. For example, tapping the second row
				// returns sex 2 and that entry's name as gender.
				Elem elem = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("sex", elem.resId);
				intent.putExtra("gender", elem.name);
				// Result code 1 rather than RESULT_OK, so callers must compare against 1.
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_select_gender;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_select_gender;
	}

	class GenderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return genders.size();
		}

		@Override
		public Elem getItem(int position) {
			return genders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the entry's resId (1 or 2) as the stable item id, not the row position.
			return getItem(position).resId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the list has no view to recycle. A recycled row just has
			// its tvName text replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item_1, parent, false);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			Elem elem = getItem(position);
			tvName.setText(elem.name);
			return convertView;
		}
	}

}
