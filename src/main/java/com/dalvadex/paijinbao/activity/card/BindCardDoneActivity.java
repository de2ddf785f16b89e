/*
 * Confirms a card binding begun on the previous screen, which passes in the card and a bank label.
 * The Done button runs AffirmTask with the card read back from the intent. On success it closes
 * any open MyCardActivity and marks the user as bound. On a first binding it also starts PushTask
 * and sets active status 2. It then copies the cardholder name into the user, saves the user
 * through Auth and returns to MyCardActivity. PushTask requests a red packet from the user
 * service, passing the client id kept in shared preferences.
 */
package com.dalvadex.paijinbao.activity.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.model.BankCard;
import com.dalvadex.paijinbao.service.CardService;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.T;

import java.util.HashMap;
import java.util.Map;

public class BindCardDoneActivity extends BaseActivity {
	
	private CardService cardService;
	private UserService userService;
	
	private TextView tvBankName;
	private Button btnDone;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Both services are built before initActivity wires the Done button, since the tasks
		// started from that button use them.
		cardService = new CardService(this);
		userService = new UserService(this);
		initTitle();
		initActivity();
	}

	private void initActivity() {
		Intent intent = getIntent();
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvBankName.setText(intent.getStringExtra("bankName"));
		topBack = (Button) findViewById(R.id.topBack);
		// Hiding the top back button leaves Done as the on-screen way out of this step.
		topBack.setVisibility(View.GONE);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no user, clicking Done does nothing.
				if(user!=null){
					new AffirmTask().execute(getCard());
				}
			}
		});
	}
	
	private BankCard getCard(){
		// The card is read from the intent again on each call; without a "card" extra the task
		// receives null.
		BankCard card = (BankCard) getIntent().getSerializableExtra("card");
		return card;
	}
	
	private void initTitle(){
		if(user != null && user.getHasPayPass() == 1){
			topTitle.setText(getString(R.string.title_bind_card_2_2));
		}
	}

	protected int layoutResID() {
		return R.layout.activity_bind_card_done;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_bind_card_1_3;
	}
	
	class AffirmTask extends AsyncTask<BankCard, Void, Map<String, Object>>{
		
		/**
		 * Kept from doInBackground so onPostExecute can read the cardholder name of the same card.
		 */
		BankCard card = null;

		@Override
		protected Map<String, Object> doInBackground(BankCard... params) {
			card = params[0];
			Map<String, Object> result = cardService.bindCardAffirm(user,card);
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			int errCode = (Integer) result.get("errCode");
			// Only errCode 1 counts as success; any other code shows a timeout message and leaves
			// the screen open.
			if(errCode == 1){
				if(MyCardActivity.instance != null){
					MyCardActivity.instance.finish();
				}
				int isBind = user.getIs_bind();
				// is_bind 0 means this is the first binding. The red-packet request and active
				// status 2 happen before is_bind is set to 1, so a later binding skips this
				// branch.
				if(isBind==0){
					new PushTask().execute();
					user.setActive_status(2);
				}
				user.setIs_bind(1);
				String name = card.getBank_user_name();
				if(!TextUtils.isEmpty(name)){
					user.setTrue_name(name);
				}
				// The updated user is saved through Auth before the screen goes back to the card
				// list.
				new Auth(context).modifyUser(user);
				Intent intent = new Intent(context,MyCardActivity.class);
				backActivity(intent);
				finish();
			}else{
				T.showShort(context, "连接超时，请稍后再试");
			}
		}
	}
	
	/**
	 * 领取首次绑定红包
	 * */
	class PushTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// The client id comes from shared preferences under CLIENT_ID, with an empty string as
			// the default.
			String cid = SPTools.get(context, "CLIENT_ID", "").toString();
			Map<String,Object> result = userService.pushRedPacket(user, cid, 2);
			// A null reply from the service becomes an empty map.
			if(result == null){
				result = new HashMap<String, Object>();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if(result != null){
				@SuppressWarnings("unused")
				int errCode = (Integer) result.get("errCode");
			}
		}
		
	}

}
