/*
 * Shows the logged-in user's system messages in a pull-to-refresh XListView, loading them off the
 * main thread with MessageTask and sending a tapped message's id to
 * MessageService.updateMessageStatus before opening its link in WebViewActivity. onCreate builds
 * the service and reads the login user. onActivityCreated wires the list, starts the first load
 * and registers a receiver for the "message" action, which runs the same refresh; onDestroy
 * unregisters it. messages1 is shared with MessageAdapter and is refilled in place, while ErrorTip
 * shows loading, no-network, no-data or server-error states on the fragment's view.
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

public class SystemMessageFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Set in onCreate to the host activity and used for the service, the adapter, network checks
	 * and intents.
	 */
	private Context context;
	private Activity mActivity;
	private List<Message> messages1=new ArrayList<Message>();
	private ErrorTip errorTip;
	private View view;
	private XListView lvMessage1;
	
	private MessageAdapter adapter;
	
	/**
	 * Any broadcast with action "message" reloads the list; it is registered in onActivityCreated
	 * and removed in onDestroy, so those two calls must stay paired.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("message")){
				onRefresh();
			}
		}
	};

	/**
	 * Read once in onCreate, so every MessageTask queries with this same user even if the login
	 * changes later.
	 */
	protected User user;
	private MessageService messageService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		errorTip =new ErrorTip();
		messageService=new MessageService(context);
		user=App.getInstance().getLoginUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated root is kept in view so that each ErrorTip call can be given it.
		view = inflater.inflate(R.layout.frg_message_system, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
		retry();
		// Registered after the first load has started, so a broadcast sent before this point does
		// not trigger a reload.
		mActivity.registerReceiver(receiver, new IntentFilter("message"));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(receiver);
	}
	
	/**
	 * The list is looked up through the activity's views; this runs from onActivityCreated, after
	 * onCreateView has inflated the layout.
	 */
	private void initListView(){
		lvMessage1 = (XListView) getActivity().findViewById(R.id.lvMessage1);
		adapter = new MessageAdapter(context,messages1);
		lvMessage1.setPullLoadEnable(true);
		lvMessage1.setAdapter(adapter);
		lvMessage1.setXListViewListener(this);
		lvMessage1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of adapter indexes, so position 1 reads the first
				// message.
				Message message=adapter.getItem(position-1);
				//更新消息状态
				new UpdateMessageTask().execute(message.getMessage_id());
				
				// The status update runs in the background and does not hold up opening the page.
				// An empty URL or the literal text "null" falls back to the fixed messages page,
				// so every tap opens a page.
				String url=message.getUrl();
				if(TextUtils.isEmpty(url)||"null".equals(url)){
					url="http://messages.example/";
				}
				Intent intent=new Intent(context,WebViewActivity.class);
				intent.putExtra("uri", url);
				startActivity(intent);
			}
		});
		errorTip.loadTip(ErrorTip.ERR_LOADING, view);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Without a connection no task runs: the no-network tip shows and the list stops its
		// header and footer with state 4.
		if(NetUtils.isNetworkConnected(context)){
			new MessageTask().execute();
		}else{
			errorTip.loadTip(ErrorTip.ERR_UN_NET, view);
			onLoad(4);
		}
	}

	@Override
	public void onLoadMore() {
		onLoad(3);
	}
	private void onLoad(int state) {
		lvMessage1.stopRefresh();
		lvMessage1.stopLoadMore(state);
		lvMessage1.setRefreshTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
	}
	
	private void retry() {
		// Tapping the error tip shows the loading tip again and reloads, so a failed or offline
		// load can be retried.
		errorTip.llErrorTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTip.loadTip(ErrorTip.ERR_LOADING, view);
				onRefresh();
			}
		});
	}
	
	/**
	 *  消息列表
	 */
	class MessageTask extends AsyncTask<Void, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = messageService.queryMessages(user,1);
			return map;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Expects errCode to be an Integer, with 1 meaning success. Any other value shows
			// ERR_500 and keeps the old items.
			if((Integer)result.get("errCode")==1){
				// messages1 is cleared and refilled rather than replaced because MessageAdapter
				// holds this same list object; an empty result shows the no-data tip instead of
				// hiding it.
				messages1.clear();
				List<Message> list=(List<Message>) result.get("messages");
				messages1.addAll(list);
				adapter.notifyDataSetChanged();
				if(null!=messages1&&messages1.size()>0){
					errorTip.cancelTip(view);
				}else{
					errorTip.loadTip(ErrorTip.ERR_NO_DATA, view);
				}
			}else{
				errorTip.loadTip(ErrorTip.ERR_500, view);
			}
			// Success and failure both end the header and footer with state 3.
			onLoad(3);
		}
	}
	/**
	 * 更新消息状态
	 */
	class UpdateMessageTask extends AsyncTask<Long, Void, Map<String, Object>>{
		@Override
		protected Map<String, Object> doInBackground(Long... params) {
			// params[0] is the tapped message's id. Only a result whose errCode is not 1 is
			// reported, as a short toast of errMsg.
			Map<String, Object> map = messageService.updateMessageStatus(params[0]);
			return map;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")!=1){
				T.showShort(context, result.get("errMsg").toString());
			}
		}
	}
}
