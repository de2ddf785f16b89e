/*
 * Lists the user's bound bank cards and lets the user unbind one by swiping a row. onCreate wires
 * the adapter to the cards list and attaches the swipe menu, and, when the user's active status is
 * above 1, clears the list and starts CardTask to fetch cards. The add row picks the next screen
 * from the user's pay-password and bind flags. An unbind goes through a confirm dialog, then
 * DeleteTask removes the card and clears the card cache on success, while ErrorTip shows the
 * loading, empty and server-error states.
 */
package com.dalvadex.paijinbao.activity.card;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.adapter.CardAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.model.MyCard;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <b>功能描述：  我的银行卡 </b><br />
 * <b>文件名：      MyCardActivity </b><br />
 * <b>类名称：      MyCardActivity </b><br />
 */
public class MyCardActivity extends BaseActivity {
	
	public static MyCardActivity instance;
	
	private SwipeMenuListView lvCard;
	private CardAdapter cardAdapter;
	private RelativeLayout rlAddCard;
	private ErrorTip errorTip; 
	
	/**
	 * Shared by the adapter and both tasks: CardTask appends fetched cards and DeleteTask removes
	 * the unbound one, each followed by notifyDataSetChanged.
	 */
	private List<MyCard> cards = new ArrayList<MyCard>();
	private CardService cardService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		cardService = new CardService(this);
		errorTip = new ErrorTip(this);
		initActivity();
		initCards();

		// Users with active status 1 or lower get no fetch, so the list stays empty and no tip is
		// shown.
		if (user != null && user.getActive_status() > 1) {
			errorTip.loadTip(ErrorTip.ERR_LOADING);
			cards.clear();
			new CardTask().execute();
		}
	}

	private void initActivity() {
		cardAdapter = new CardAdapter(this, cards);
		lvCard = (SwipeMenuListView) findViewById(R.id.lvCard);
		lvCard.setAdapter(cardAdapter);
		
		rlAddCard = (RelativeLayout) findViewById(R.id.rlAddCard);
		rlAddCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// 未登录时不响应
				if(user == null){
					return;
				}
				// No pay password leads to SettingPayPwdActivity with isAdd true; with one set,
				// is_bind 0 leads to BindCardFirstActivity and any other value to
				// BindCardLaterActivity.
				int hasPass =  user.getHasPayPass();
				// 是否已设置支付密码
				if(hasPass == 1){
					// 是否已绑定
					int isBind = user.getIs_bind();
					if(isBind == 0){
						intent = new Intent(context, BindCardFirstActivity.class);
					}else{
						intent = new Intent(context, BindCardLaterActivity.class);
					}
				}else{
					intent = new Intent(context, SettingPayPwdActivity.class);
					intent.putExtra("isAdd", true);
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置银行卡列表的滑动解绑菜单
	 */
	private void initCards() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets one red delete item 90 dp wide, so it is the only item the click
				// callback can report.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(Tools.dp2px(context, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		lvCard.setMenuCreator(creator);
		lvCard.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				final MyCard card = cardAdapter.getItem(position);
				// The row index is kept on the card too, but DeleteTask removes the card itself:
				// an unbind that finishes first shifts the rows after it.
				card.position = position;
				// Stored in the inherited dialog field, which the confirm button dismisses right
				// after starting the unbind.
				dialog = new CustomDialog(context, "每张银行卡只能绑定5次，确定解绑吗？",
						new CustomDialog.DialogListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.btnAffirm:
									new DeleteTask().execute(card);
									dialog.dismiss();
									break;
								case R.id.btnCancel:
									dialog.dismiss();
									break;
								}
							}
						});
				dialog.show();
				// Returning false lets the swipe list close the menu after the click.
				return false;
			}
		});
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_my_card;
	}

	@Override
	protected int activityLabel() {
		return R.string.my_card;
	}
	
	/**
	 * 拉取我的银行卡
	 */
	class CardTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = cardService.queryMyCards(user);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 is success, 0 is a business error, and anything else shows ERR_500.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				List<MyCard> list = (List<MyCard>) result.get("cards");
				// Appends to cards, relying on onCreate having cleared it. An empty result shows
				// ERR_NO_DATA instead of the list.
				cards.addAll(list);
				if(cards.size() > 0){
					lvCard.setVisibility(View.VISIBLE);
					errorTip.cancelTip();
				}else{
					errorTip.loadTip(ErrorTip.ERR_NO_DATA);
				}
				cardAdapter.notifyDataSetChanged();
			} else if (errCode == 0) {
				int yplCode = (Integer) result.get("yplCode");
				// A business error with yplCode 2103 only clears the tip without a message; any
				// other code shows errMsg.
				if(yplCode != 2103){
					T.showShort(context, result.get("errMsg").toString());
				}else{
					errorTip.cancelTip();
				}
			} else {
				errorTip.loadTip(ErrorTip.ERR_500);
			}
		}
	}
	
	/**
	 * 解绑银行卡，成功后，从列表中移除
	 */
	class DeleteTask extends AsyncTask<MyCard, Void, Map<String, Object>> {
		
		MyCard card = new MyCard();
 
		@Override
		protected Map<String, Object> doInBackground(MyCard... params) {
			card = params[0];
			Map<String, Object> map = cardService.unBindCard(user, params[0]);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				// Removes the unbound card itself, wherever earlier removals moved it. The list is
				// hidden once it becomes empty.
				cards.remove(card);
				if(cards.size() == 0){
					lvCard.setVisibility(View.GONE);
				}
				cardAdapter.notifyDataSetChanged();
				
				// 删除缓存
				CacheUtil.clearCache(MyCard.CACHE_NAME);
			} else {
				// On failure the user sees both a toast and ERR_500.
				T.showShort(context, result.get("errMsg").toString());
				errorTip.loadTip(ErrorTip.ERR_500);
			}
		}
	}

}
