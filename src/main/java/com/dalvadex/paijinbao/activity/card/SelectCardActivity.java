/*
 * Shows the cards passed in by the calling screen with one marked as selected, plus a row for
 * adding a card. A tap on a card finishes the caller through its static instance, chosen by the
 * tag extra (0 recharge, 1 withdraw, 2 transfer), and starts a fresh copy carrying the chosen
 * card, its position and the whole list. Transfers also carry the account and money extras
 * through.
 */
package com.dalvadex.paijinbao.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.cash.RechargeActivity;
import com.dalvadex.paijinbao.activity.cash.Trans2AccountActivity;
import com.dalvadex.paijinbao.activity.cash.WithdrawActivity;
import com.dalvadex.paijinbao.adapter.SelectCardAdapter;
import com.dalvadex.paijinbao.adapter.SettingAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.Elem;
import com.dalvadex.paijinbao.model.MyCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：  选择银行卡 </b><br />
 * <b>文件名：      SelectCardActivity </b><br />
 * <b>类名称：      SelectCardActivity </b><br />
 */
public class SelectCardActivity extends BaseActivity {
	
	private ListView lvCard;
	private ListView lvAdd;
	private SelectCardAdapter adapter;
	
	private List<MyCard> cards = new ArrayList<MyCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initActivity();
		initData();
	}
	
	private void initActivity(){
		lvAdd = (ListView) findViewById(R.id.lvAdd);
		List<Elem> items = new ArrayList<Elem>();
		items.add(new Elem(R.drawable.pg_add_icon, R.string.add_card));
		lvAdd.setAdapter(new SettingAdapter(this, items));
		lvAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Only logged-in users open the bind screen; otherwise the tap does nothing.
				if(user != null){
					Intent intent = new Intent(context, BindCardLaterActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		adapter = new SelectCardAdapter(context, cards);
		lvCard = (ListView) findViewById(R.id.lvCard);
		lvCard.setAdapter(adapter);
		
		Intent intent = getIntent();
		// tag picks the return target and defaults to 0, recharge; position marks the preselected
		// row and defaults to 0.
		final int tag = intent.getIntExtra("tag", 0);
		int pos = intent.getIntExtra("position", 0);
		List<MyCard> list = (List<MyCard>) intent.getSerializableExtra("cards");
		// Without a cards extra the list stays empty and no click listener is set, so the screen
		// only offers adding a card.
		if(list != null){
			cards.addAll(list);
			adapter.setSelectedPosition(pos);
			adapter.notifyDataSetChanged();
			adapter.setOnItemClickListener(new SelectCardAdapter.OnItemClickListener(){
				@Override
				public void onItemClick(View view, int position) {
					Intent intent = null;
					if(tag == 0){
						// The caller's existing instance is finished before a new one is started,
						// so only the copy built from these extras stays on the stack.
						RechargeActivity.instance.finish();
						intent = new Intent(context, RechargeActivity.class);
					}else if(tag == 1){
						WithdrawActivity.instance.finish();
						intent = new Intent(context, WithdrawActivity.class);
					}else if(tag == 2){
						Trans2AccountActivity.instance.finish();
						intent = new Intent(context, Trans2AccountActivity.class);
						Intent src = getIntent();
						intent.putExtra("account", src.getStringExtra("account"));
						intent.putExtra("money", src.getStringExtra("money"));
					}
					// Sends back the chosen position, the full list and the chosen card under
					// card, the same position and cards keys this screen reads on entry.
					intent.putExtra("isSelect", true);
					intent.putExtra("position", position);
					intent.putExtra("cards", (Serializable)cards);
					Bundle bundle = new Bundle();
					bundle.putSerializable("card", adapter.getItem(position));
			        intent.putExtras(bundle);
					backActivity(intent);
					finish();
				}
				
			});
		}
		
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_select_card;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_select_card;
	}

}
