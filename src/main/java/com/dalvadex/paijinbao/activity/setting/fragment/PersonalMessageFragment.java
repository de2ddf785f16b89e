/*
 * Shows the user's personal messages in a pull-to-refresh list and opens a tapped message in
 * WebViewActivity. onCreate captures the context, error tip, MessageService and current user.
 * onActivityCreated builds the list, which starts the first load, turns the error tip into a retry
 * button, and registers a "message" broadcast receiver that onDestroy removes. Each load runs
 * MessageTask in the background and refills messages2. A tap also fires UpdateMessageTask to mark
 * the message read.
 */
package com.dalvadex.paijinbao.activity.setting.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.fragment.ErrorTip;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.adapter.MessageAdapter;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.custom.xlistview.XListView;
import com.dalvadex.paijinbao.model.Message;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.service.MessageService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人消息
 */
public class PersonalMessageFragment extends Fragment implements XListView.IXListViewListener {

	private Context context;
	private Activity mActivity;
	/**
	 * Root of the inflated layout. Every ErrorTip call is anchored to it.
	 */
	private View view;
	private XListView lvMessage2;
	private MessageAdapter adapter;
	/**
	 * Read once in onCreate and reused for queries and links. Opening a relative link dereferences
	 * it, so a user must be logged in by then.
	 */
	protected User user;
	private ErrorTip errorTip;
	private MessageService messageService;
	/**
	 * Shared with the adapter. It is cleared and refilled, never reassigned, so the adapter always
	 * sees the latest load.
	 */
	private List<Message> messages2 = new ArrayList<Message>();
	
	/**
	 * While registered, any broadcast with action "message" reloads the whole list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("message")) {
				onRefresh();
			}

		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		errorTip = new ErrorTip();
		messageService = new MessageService(context);
		user = App.getInstance().getLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_message_personal, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		retry();
		// Registration comes after the first load has already started, and onDestroy undoes it.
		mActivity.registerReceiver(receiver, new IntentFilter("message"));
		
		
	}
	
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(receiver);
	}
	
	private void initListView() {
		// Looked up through the activity, so the search covers the whole activity hierarchy rather
		// than only this fragment's view.
		lvMessage2 = (XListView) getActivity().findViewById(R.id.lvMessage2);
		adapter = new MessageAdapter(context, messages2);
		lvMessage2.setPullLoadEnable(true);
		lvMessage2.setAdapter(adapter);
		lvMessage2.setXListViewListener(this);

		lvMessage2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Data is read one position back, so tapping position 1 opens messages2[0]. The
				// mark-as-read task is fired without waiting, and the link opens regardless of its
				// result.
				Message message = adapter.getItem(position - 1);
				
				//标识为已读
				new UpdateMessageTask().execute(message.getMessage_id());
				String url = message.getUrl();
				// An empty link or the literal text "null" falls back to the fixed default
				// address.
				if(TextUtils.isEmpty(url) || "null".equals(url)){
					url = "http://messages.example/";
				}
				
				if(!url.contains("http://") && !url.contains("https://")){
					StringBuffer sb = new StringBuffer();
					sb.append(Config.getVal("uri.webservice.domain"))
							.append(url)
							.append("&user_id=")
							.append(user.getUser_id())
							.append("&user_name=")
							.append(user.getMobile());
					url = sb.toString();
				}
				
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("uri", url);
				startActivity(intent);
			}
		});

		// Shows the loading state before the first request. onRefresh later replaces it with the
		// result or with the offline tip.
		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// When offline, ERR_UN_NET is shown and the refresh ends with state 4 without a request.
		if(NetUtils.isNetworkConnected(context)){
			new MessageTask().execute();
		}else{
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	/**
	 * There is no paging: load-more only ends the footer's loading with state 3 and requests
	 * nothing.
	 */
	@Override
	public void onLoadMore() {
		onLoad(3);
	}

	/**
	 * Ends both the pull-down refresh and the load-more footer, then stamps the current time,
	 * formatted yyyy-MM-dd HH:mm, as the last refresh time.
	 */
	private void onLoad(int state) {
		lvMessage2.stopRefresh();
		lvMessage2.stopLoadMore(state);
		lvMessage2.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}

	
	/**
	 * Makes the error tip a retry button: a tap shows the loading tip again and reruns onRefresh.
	 */
	private void retry() {
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}
	
	
	class MessageTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Runs off the main thread. The returned map must hold an Integer errCode, plus a
			// "messages" list when errCode is 1.
			return messageService.queryMessages(user, 2);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 is success. The list is then replaced wholesale, and an empty result shows
			// ERR_NO_DATA; any other code shows ERR_500. Both paths end with onLoad(3).
			if ((Integer) result.get("errCode") == 1) {
				messages2.clear();
				List<Message> list = (List<Message>) result.get("messages");
				messages2.addAll(list);
				adapter.notifyDataSetChanged();
				
				if (messages2 != null && messages2.size() > 0) {
					errorTip.cancelTip(view);
				} else {
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				}
			} else {
				errorTip.loadTip(ErrorTip.ERR_500, view);
			}
			onLoad(3);
		}
	}
	
	/**
	 * Marks one message read by id. The local list is left unchanged, so the row shows the new
	 * state only after the next reload.
	 */
	class UpdateMessageTask extends AsyncTask<Long, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			return messageService.updateMessageStatus(params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Success is silent. Any other errCode shows the server's errMsg as a short toast.
			if ((Integer) result.get("errCode") != 1) {
				T.showShort(context, result.get("errMsg").toString());
			}
		}
	}
	
}
