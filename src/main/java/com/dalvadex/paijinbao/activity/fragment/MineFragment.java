/*
 * Drives the account tab: it shows the logged-in user's profile, balances and order counters, and
 * opens the per-feature screens from that tab. The cached login user comes from App, and
 * background AsyncTasks refresh it: UserTask for the profile, StatTask for the counters and
 * TokenTask for token expiry. All three write back into the shared user and tokenIsdue fields.
 * Rows that need a login go through isLogin, which either opens the target or starts LoginActivity
 * with a numeric code; onActivityResult maps that code back to the target after login. Changing
 * the avatar runs from showDialog to fromGallery or fromCamera, then onResult, crop, setPicToView
 * and savaBitmap, and ends in UploadTask.
 */
package com.dalvadex.paijinbao.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalvadex.paijinbao.activity.MainActivity;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.cash.CashBalanceActivity;
import com.dalvadex.paijinbao.activity.order.MyOrderMealActivity;
import com.dalvadex.paijinbao.activity.order.MyOrderScanActivity;
import com.dalvadex.paijinbao.activity.order.MyOrderTuanActivity;
import com.dalvadex.paijinbao.activity.setting.AboutUsActivity;
import com.dalvadex.paijinbao.activity.setting.MessageHongNewActivity;
import com.dalvadex.paijinbao.activity.setting.MessageNewActivity;
import com.dalvadex.paijinbao.activity.setting.SettingActivity;
import com.dalvadex.paijinbao.activity.setting.UpdateService;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.activity.user.MyCommentActivity;
import com.dalvadex.paijinbao.activity.user.MyCouponActivity1;
import com.dalvadex.paijinbao.activity.user.MyErcodeActivity;
import com.dalvadex.paijinbao.activity.user.MyInfoActivity;
import com.dalvadex.paijinbao.activity.user.MyVoucherActivity;
import com.dalvadex.paijinbao.activity.user.MyWalletActivity;
import com.dalvadex.paijinbao.activity.voucher.VoucherBalanceActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.application.App;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.common.Share;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.CircleImageView;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Statistics;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.model.Version;
import com.dalvadex.paijinbao.service.UserService;
import com.dalvadex.paijinbao.service.VersionService;
import com.dalvadex.paijinbao.tools.SPTools;
import com.dalvadex.paijinbao.tools.ScreenTools;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.HttpUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.dalvadex.paijinbao.utils.UtilString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Handles clicks for every row and button itself; onClick dispatches on the view id.
 */
public class MineFragment extends BaseFragment implements OnClickListener {

	private MainActivity context;
	private View view;
	private PullToRefreshScrollView svMine;
	private CircleImageView ivAvatar;
	private TextView tvNickName, tvMobile, tvCash, tvVoucher, tvCouponAmount,
			tvTuanAmount, tvScanAmount, tvMealAmount, tvVoucherAmount,
			tvVersion, tvPhone, tvLevel;
	private RelativeLayout rlInfo, rlWallet, rlMyCoupon, rlTuanOrder,
			rlScanOrder, rlMealOrder, rlMyComment, rlMyVoucher, rlSetting,
			rlCheckNew, rlContactUs, rlAboutUs, rlGame, rlMyHong;
	private LinearLayout llLogout, llLogin, llCash, llVoucher;
	private Button btnMessage;
	private Button btnToLogin, btnShare;
	/**
	 * Current login user, or null when logged out. onCreate, onCreateView, onResume, UserTask and
	 * onActivityResult all overwrite it.
	 */
	private User user;
	private UserService userService;
	/**
	 * Set from TokenTask's result and false until the first TokenTask finishes. While true,
	 * isLogin and the avatar click send the user to LoginActivity even though user is non-null.
	 */
	private boolean tokenIsdue;
	private LoadingDialog loading;
	/**
	 * Installed app version, set by getVersion in onCreate; initFragment shows its name and
	 * CheckVersion compares its code.
	 */
	private Version oldVersion;
	private String phone;
	/**
	 * caremaFile is the full-size camera capture, deleted once the crop returns; cropFile is the
	 * saved crop, deleted only after a successful upload.
	 */
	private File caremaFile, cropFile;
	/**
	 * Mirrors the "avatar" preference flag set on pull-to-refresh; getUser reloads the avatar
	 * image only while that flag is set, then clears it.
	 */
	private boolean reAvatar;
	private ImageView ivCode;
	/**
	 * Request codes for the photo steps. They reach onResult because onActivityResult sends every
	 * result code other than 200 there.
	 */
	private static final int FROM_GALLERY = 1;
	private static final int FROM_CAMERA = 2;
	private static final int FROM_OVER = 3;
	/**
	 * Timestamp base name shared by fromCamera and the FROM_CAMERA branch of onResult, so both
	 * build the same capture path.
	 */
	private String timeFmt;
	private String picPath;
	/**
	 * Cropped bitmap kept by savaBitmap; UploadTask sends this object, not the file.
	 */
	private Bitmap bit;
	private String cropPath;
	private Share share;
	/**
	 * Shared by CheckVersion and initDialog; each listener dismisses whatever dialog this field
	 * holds when it is clicked.
	 */
	private CustomDialog dialog;

	// 网络图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast makes this fragment usable only inside MainActivity; any other host throws
		// ClassCastException here.
		context = (MainActivity) getActivity();
		userService = new UserService(context);
		loading = new LoadingDialog(context);
		// 获取旧版本
		getVersion();
		options = Tools.getListOptions();
		user = App.getInstance().getLoginUser();
		// Fetches fresh user data in the background; on success its onPostExecute caches it and
		// refills the views through getUser.
		new UserTask().execute();
		share = new Share(context, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_mine, container, false);
		initFragment();
		initRefresh();
		// Read again because the login state may have changed between onCreate and view creation.
		user = App.getInstance().getLoginUser();
		if (user != null) {
			String avatar = user.getPicurl();
			if (!TextUtils.isEmpty(avatar)) {
				HttpUtils.loadPic(Config.getImgUrl(avatar), ivAvatar, false);
			}
		}
		return view;
	}

	private void initFragment() {
		// 1.消息
		btnMessage = (Button) view.findViewById(R.id.btnMessage);
		btnMessage.setOnClickListener(this);
		// 2.去登陆
		btnToLogin = (Button) view.findViewById(R.id.btnToLogin);
		btnToLogin.setOnClickListener(this);
		// 3.根布局
		llLogout = (LinearLayout) view.findViewById(R.id.llLogout);
		llLogin = (LinearLayout) view.findViewById(R.id.llLogin);
		llLogin.setOnClickListener(this);
		llCash = (LinearLayout) view.findViewById(R.id.llCash);
		llCash.setOnClickListener(this);
		llVoucher = (LinearLayout) view.findViewById(R.id.llVoucher);
		llVoucher.setOnClickListener(this);
		tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		tvMobile = (TextView) view.findViewById(R.id.tvMobile);
		tvCash = (TextView) view.findViewById(R.id.tvCash);
		tvVoucher = (TextView) view.findViewById(R.id.tvVoucher);
		tvCouponAmount = (TextView) view.findViewById(R.id.tvCouponAmount);
		tvTuanAmount = (TextView) view.findViewById(R.id.tvTuanAmount);
		tvScanAmount = (TextView) view.findViewById(R.id.tvScanAmount);
		tvMealAmount = (TextView) view.findViewById(R.id.tvMealAmount);
		tvVoucherAmount = (TextView) view.findViewById(R.id.tvVoucherAmount);
		tvVersion = (TextView) view.findViewById(R.id.tvVersion);
		tvVersion.setText("当前版本：" + oldVersion.getVersionName());
		tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		// The same number is dialed by the contact row in onClick.
		phone = Config.getVal("contact.phone");
		tvPhone.setText(phone);
		// 4.浮动层
		ivAvatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
		ivAvatar.setOnClickListener(this);
		// 需要登录
		rlInfo = (RelativeLayout) view.findViewById(R.id.rlInfo);
		rlInfo.setOnClickListener(this);
		rlWallet = (RelativeLayout) view.findViewById(R.id.rlWallet);
		rlWallet.setOnClickListener(this);
		rlMyCoupon = (RelativeLayout) view.findViewById(R.id.rlMyCoupon);
		rlMyCoupon.setOnClickListener(this);
		rlTuanOrder = (RelativeLayout) view.findViewById(R.id.rlTuanOrder);
		rlTuanOrder.setOnClickListener(this);
		rlScanOrder = (RelativeLayout) view.findViewById(R.id.rlScanOrder);
		rlScanOrder.setOnClickListener(this);
		rlMealOrder = (RelativeLayout) view.findViewById(R.id.rlMealOrder);
		rlMealOrder.setOnClickListener(this);
		rlMealOrder.setVisibility(View.GONE);// 隐藏点餐
		rlMyComment = (RelativeLayout) view.findViewById(R.id.rlMyComment);
		rlMyComment.setOnClickListener(this);
		rlMyVoucher = (RelativeLayout) view.findViewById(R.id.rlMyVoucher);
		rlMyVoucher.setOnClickListener(this);
		rlSetting = (RelativeLayout) view.findViewById(R.id.rlSetting);
		rlSetting.setOnClickListener(this);
		// 不需要登录
		rlCheckNew = (RelativeLayout) view.findViewById(R.id.rlCheckNew);
		rlCheckNew.setOnClickListener(this);
		rlContactUs = (RelativeLayout) view.findViewById(R.id.rlContactUs);
		rlContactUs.setOnClickListener(this);
		rlAboutUs = (RelativeLayout) view.findViewById(R.id.rlAboutUs);
		rlAboutUs.setOnClickListener(this);
		rlGame = (RelativeLayout) view.findViewById(R.id.rlGame);
		rlGame.setOnClickListener(this);
		
		rlMyHong = (RelativeLayout) view.findViewById(R.id.rlMyHong);
		rlMyHong.setOnClickListener(this);
		// 二维码
		ivCode = (ImageView) view.findViewById(R.id.ivCode);
		ivCode.setOnClickListener(this);
		// 推荐
		btnShare = (Button) view.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		tvLevel = (TextView) view.findViewById(R.id.tvLevel);
	}

	@Override
	public void onClick(View v) {
		// Rows that need a login pass isLogin a distinct code from 1 to 15, which onActivityResult
		// switches on after a successful login. The QR code, check-update, contact and about rows
		// open directly.
		switch (v.getId()) {
		case R.id.ivAvatar:
			// Uses the same login test as isLogin, but with code 9, so after login the photo
			// dialog opens instead of an activity.
			if (user != null && !tokenIsdue) {
				showDialog();
			} else {
				if (tokenIsdue) {
					T.showShort(context, "登录信息失效，请重新登录");
				}
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("result", 9);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.llCash:
			isLogin(11, new Intent(context, CashBalanceActivity.class));
			break;
		case R.id.llVoucher:
			isLogin(12, new Intent(context, VoucherBalanceActivity.class));
			break;
		case R.id.btnMessage:
			isLogin(8, new Intent(context, MessageNewActivity.class));
			break;
		case R.id.btnToLogin:
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.rlInfo:
			isLogin(13, new Intent(context, MyInfoActivity.class));
			break;
		case R.id.ivCode:
			Intent intent1 = new Intent(context, MyErcodeActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlWallet:
			isLogin(10, new Intent(context, MyWalletActivity.class));
			break;
		case R.id.rlMyHong:
			isLogin(15, new Intent(context, MessageHongNewActivity.class));
			break;
		case R.id.rlMyCoupon:
			isLogin(1, new Intent(context, MyCouponActivity1.class));
			break;
		case R.id.rlGame:
			Intent game = new Intent(context, WebViewActivity.class);
			// Both extras get the user's id, or a fixed id when no user is cached; isLogin then
			// decides whether the page opens or login comes first.
			long userId =16; 
			if(user!=null){
				userId =user.getUser_id();
			}
			game.putExtra("uri", "http://play.example/?flag=1&user_id="+userId);
			game.putExtra("uris", "http://play.example/?user_id="+userId);
			isLogin(7, game);
			break;
		case R.id.btnShare:
			// getUser makes btnShare visible only when a user is present, and hides it otherwise.
			String url = "http://play.example/?user_id="+user.getUser_id();
			share.showShare("玩游戏，拿奖品，赢红包。我的梦想成真就差一点了！亲爱的朋友一起来帮我打气吧！", url);
			break;
		case R.id.rlTuanOrder:
			isLogin(2, new Intent(context, MyOrderTuanActivity.class));
			break;
		case R.id.rlScanOrder:
			isLogin(3, new Intent(context, MyOrderScanActivity.class));
			break;
		case R.id.rlMealOrder:
			isLogin(4, new Intent(context, MyOrderMealActivity.class));
			break;
		case R.id.rlMyComment:
			isLogin(5, new Intent(context, MyCommentActivity.class));
			break;
		case R.id.rlMyVoucher:
			isLogin(6, new Intent(context, MyVoucherActivity.class));
			break;
		case R.id.rlSetting:
			isLogin(14, new Intent(context, SettingActivity.class));
			break;
		case R.id.rlCheckNew:
			// 检测新版本
			loading.show("检测中...");
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					new CheckVersion().execute();
				}
			};
			handler.sendEmptyMessageDelayed(0, 1000);
			break;
		case R.id.rlContactUs:
			// ACTION_DIAL only fills the dialer with the number; the user still places the call.
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(intent2);
			break;
		case R.id.rlAboutUs:
			Intent intent3 = new Intent(context, AboutUsActivity.class);
			startActivity(intent3);
			break;
		}
	}

	/**
	 * 登录判断
	 */
	protected void isLogin(int result, Intent i) {
		if (user != null && !tokenIsdue) {
			startActivity(i);
		} else {
			if (tokenIsdue) {
				T.showShort(context, "登录信息失效，请重新登录");
			}
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("result", result);
			startActivityForResult(intent, 200);
		}
	}

	/**
	 * after login
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = share.social.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Result code 200 counts as a successful login whatever the request code was, and data
		// must then be non-null because getIntExtra is called on it.
		if (resultCode == 200) {
			// 刷新登陆信息
			user = App.getInstance().getLoginUser();
			// intent到指定Activity
			int result = data.getIntExtra("result", 0);
			Intent intent = null;
			switch (result) {
			case 1: // 我的礼券
				intent = new Intent(context, MyCouponActivity1.class);
				break;
			case 2: // 团购订单
				intent = new Intent(context, MyOrderTuanActivity.class);
				break;
			case 3: // 扫码点单
				intent = new Intent(context, MyOrderScanActivity.class);
				break;
			case 4: // 点餐订单
				intent = new Intent(context, MyOrderMealActivity.class);
				break;
			case 5: // 我的评论
				intent = new Intent(context, MyCommentActivity.class);
				break;
			case 6: // 我的抵用卷
				intent = new Intent(context, MyVoucherActivity.class);
				break;
			case 7: // 游戏中心
				Intent game = new Intent(context, WebViewActivity.class);
				long userId =16; 
				if(user!=null){
					userId =user.getUser_id();
				}
				game.putExtra("uri", "http://play.example/?flag=1&user_id="+userId);
				game.putExtra("uris", "http://play.example/?user_id="+userId);
				intent = game;
				break;
			case 8: // 消息中心
				intent = new Intent(context, MessageNewActivity.class);
				break;
			case 9: // 修改头像
				// No activity is opened here; intent stays null, so only the dialog and the
				// success toast follow.
				showDialog();
				break;
			case 10: // 我的钱包
				intent = new Intent(context, MyWalletActivity.class);
				break;
			case 11: // 余额明细
				intent = new Intent(context, CashBalanceActivity.class);
				break;
			case 12: // 抵用卷明细
				intent = new Intent(context, VoucherBalanceActivity.class);
				break;
			case 13: // 个人信息
				intent = new Intent(context, MyInfoActivity.class);
				break;
			case 14: // 设置
				intent = new Intent(context, SettingActivity.class);
				break;
			case 15: // 我的红包
				intent = new Intent(context, MessageHongNewActivity.class);
				break;
			// Any code outside 1..15 opens the pay-password setup instead, and only when the
			// refreshed user has no pay password yet.
			default:
				if (user != null && user.getHasPayPass() == 0) {
					startActivity(new Intent(context, SettingPayPwdActivity.class));
				}
				break;
			}
			// The slide transition is applied only when a target activity was chosen.
			if (intent != null) {
				startActivity(intent);
				context.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			T.showShort(context, "登录成功");
		} else {
			// Every result code other than 200 goes to the photo steps, which switch on the
			// request code.
			onResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cached login user decides which of the two header layouts is visible.
		user = App.getInstance().getLoginUser();
		if (user != null) { // 恢复登录页面
			llLogout.setVisibility(View.GONE);
			llLogin.setVisibility(View.VISIBLE);
		} else {
			llLogout.setVisibility(View.VISIBLE);
			llLogin.setVisibility(View.GONE);
		}
		getUser(user);
	}

	/**
	 * 获取最新用户信息
	 */
	private void getUser(User user) {
		// Each call starts new TokenTask and StatTask runs. onResume calls this and so does
		// UserTask, so a pull-to-refresh triggers a second round.
		if (user != null) {
			new TokenTask().execute();// 检查token
			new StatTask().execute();// 实时获取统计信息
			String avatar = user.getPicurl();
			// The flag comes from preferences, not the field, so a refresh that stored it survives
			// until the next getUser.
			reAvatar = (Boolean) SPTools.get(context, "avatar", false);
			if (!TextUtils.isEmpty(avatar) && reAvatar) {
				reAvatar = false;
				SPTools.remove(context, "avatar");
				HttpUtils.loadPic(Config.getImgUrl(avatar), ivAvatar, false);
			}
			tvNickName.setText(user.getNick_name());
			tvMobile.setText(UtilString.fmtMobile(user.getMobile()));
			tvCash.setText(UtilNumber.fmtMoney(user.getCash_money()));
			tvVoucher.setText(UtilNumber.fmtMoney(user.getVoucher_money()));
			tvLevel.setText(user.getLevel());

			// 统计信息
			tvCouponAmount.setVisibility(View.GONE);
			tvTuanAmount.setVisibility(View.GONE);
			tvScanAmount.setVisibility(View.GONE);
			tvMealAmount.setVisibility(View.GONE);
			tvVoucherAmount.setVisibility(View.GONE);
			btnShare.setVisibility(View.VISIBLE);
			if(user != null){
				// Up_status 0 hides the game row; any other value shows it.
				if(user.getUp_status() == 0){
					rlGame.setVisibility(View.GONE);
				}else{
					rlGame.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 统计信息
			tvCouponAmount.setVisibility(View.GONE);
			tvTuanAmount.setVisibility(View.GONE);
			tvScanAmount.setVisibility(View.GONE);
			tvMealAmount.setVisibility(View.GONE);
			tvVoucherAmount.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			// Logged out: the balance texts are blanked so no earlier user's amounts stay on
			// screen.
			tvCash.setText("");
			tvVoucher.setText("");
		}
	}

	/**
	 * Reads versionCode and versionName of this app's own package from PackageManager; on
	 * NameNotFoundException it returns an empty Version.
	 */
	private Version getVersion() {
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			int versionCode = info.versionCode;
			String versionName = info.versionName;
			oldVersion = new Version(versionCode, versionName);
			return oldVersion;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Version();
	}

	/**
	 * 下拉刷新
	 */
	@SuppressWarnings("unchecked")
	private void initRefresh() {
		svMine = (PullToRefreshScrollView) view.findViewById(R.id.svMine);
		svMine.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Stamps the pull header with the current time in yyyy-MM-dd HH:mm form.
				svMine.getLoadingLayoutProxy().setLastUpdatedLabel(
						"更新于："
								+ DateUtil.formatDateTime(new Date(),
										"yyyy-MM-dd HH:mm"));
				// 更新数据
				new UserTask().execute();
				// onPostExecute runs on the main thread after onRefresh returns, so this flag is
				// stored before UserTask's getUser reads it.
				reAvatar = true;
				SPTools.put(context, "avatar", reAvatar);
			}
		});
		svMine.setPullToRefreshEnabled(true);
		svMine.setOnPullEventListener(new OnPullEventListener<ScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					State state, Mode direction) {

			}
		});
	}

	/**
	 * 显示更改头像对话框
	 */
	private void showDialog() {
		// Builds a full-width bottom sheet: y set to the screen height pushes the window to the
		// bottom, and touching outside cancels it.
		View view = context.getLayoutInflater().inflate(R.layout.popup_photo,
				null, false);
		final Dialog dialog = new Dialog(context, R.style.popupWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.PopupAnimation);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ScreenTools.getScreenHeight(context);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btnFromPhoto = (Button) view.findViewById(R.id.btnFromPhoto);
		btnFromPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice starts its picker and then closes the sheet; the result comes back
				// through onActivityResult.
				fromGallery();
				dialog.dismiss();
			}
		});
		Button btnFromCamera = (Button) view.findViewById(R.id.btnFromCamera);
		btnFromCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fromCamera();
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 从相册中取图片
	 */
	private void fromGallery() {
		// ACTION_PICK over external image content; the chosen item's Uri comes back in the result
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, FROM_GALLERY);
	}

	/**
	 * 从相机取照片并处理
	 */
	@SuppressLint("SimpleDateFormat")
	private void fromCamera() {
		Date date = new Date(System.currentTimeMillis());
		// The name is IMG_ followed by yyyyMMddHHmmss digits, kept in timeFmt for onResult.
		timeFmt = DateUtil.getCurrentTime("'IMG'_yyyyMMddHHmmss", date);
		// 在SD卡中创建临时目录
		createSDCardDir();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file rather than return a
		// thumbnail; onResult rebuilds the same path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", timeFmt + ".jpg")));
		startActivityForResult(intent, FROM_CAMERA);
	}

	/**
	 * 在SD卡中创建一个临时目录,用于存放照片
	 */
	private void createSDCardDir() {
		// The directory is created only when external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getPath() + "/DCIM/Camera";
			File path1 = new File(path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
		}

	}

	/**
	 * 截取照片的方法
	 */
	private void crop(Uri uri) {
		// Asks for a square 1:1 crop scaled to 120 by 120 pixels. With return-data true the bitmap
		// comes back in the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);// 输出图片大小
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FROM_OVER);
	}

	/**
	 * 将裁剪后的图片设置到图片组件中
	 */
	private void setPicToView(Intent picdata) {
		// Without extras no bitmap is shown or saved, but onResult still starts the upload.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			savaBitmap(photo);
			ivAvatar.setImageDrawable(drawable);
		}
	}

	/**
	 * 保存剪切后图片到SD卡
	 */
	@SuppressLint("SimpleDateFormat")
	private void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		// The crop file sits at the external storage root, named like the camera file: IMG_ plus a
		// timestamp, with .jpg.
		cropPath = DateUtil.getCurrentTime("'IMG'_yyyyMMddHHmmss", date);
		picPath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ cropPath + ".jpg";
		cropFile = new File(picPath);
		FileOutputStream fOut = null;
		try {
			cropFile.createNewFile();
			fOut = new FileOutputStream(cropFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// JPEG at quality 100; the file is deleted only after a successful upload. Without a file
		// (storage not writable) only the bitmap is kept, which is what UploadTask sends.
		if (fOut != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		bit = bitmap;
	}

	/**
	 * 返回onActivityResult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void onResult(int requestCode, int resultCode, Intent data) {
		// Routes photo results by request code: gallery or camera output goes to crop, and the
		// crop result goes to display and upload.
		switch (requestCode) {
		case FROM_GALLERY:
			// A cancelled gallery pick returns null data, so nothing is cropped.
			if (data != null) {
				crop(data.getData());
			}
			break;
		case FROM_CAMERA:
			if (resultCode != Activity.RESULT_OK)// no photo taken: nothing to crop
				break;
			caremaFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/Camera/" + timeFmt + ".jpg");
			crop(Uri.fromFile(caremaFile));
			break;
		case FROM_OVER:
			// The camera capture is removed as soon as the crop returns, whether or not the crop
			// produced data.
			if (caremaFile != null) {
				caremaFile.delete(); // 删除图片
			}
			if (data != null) {
				setPicToView(data);
				// 上传新头像
				loading.show("正在上传，请稍后...");
				// Starts after setPicToView so that bit already holds the new bitmap.
				new UploadTask().execute();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检测新版本后其他执行
	 * 
	 */
	class CheckVersion extends AsyncTask<Void, Void, Version> {

		@Override
		protected Version doInBackground(Void... params) {
			// A null from the service becomes an empty Version, so onPostExecute never receives
			// null.
			Version newVersion = new VersionService().getServiceVersion();
			if (newVersion == null) {
				return new Version();
			}
			return newVersion;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final Version newVersion) {
			super.onPostExecute(newVersion);
			// Only a higher versionCode counts as an update. Example: installed 5 and server 6
			// shows the dialog; server 5 or lower shows the up-to-date toast.
			if (newVersion.getVersionCode() > oldVersion.getVersionCode()) {
				// 有新版本
				dialog = new CustomDialog(context, R.layout.custom_dialog_5,
						"检测到有新的版本，是否更新？", "立即更新", "暂不更新",
						new CustomDialog.DialogListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btnAffirm:
									Intent updateIntent = new Intent(context,
											UpdateService.class);
									String url = newVersion.getUpdateUrl();
									// The update service starts only when the server gave a
									// non-empty URL; the dialog closes on either button.
									if (!TextUtils.isEmpty(url)) {
										updateIntent.putExtra("url", newVersion
												.getUpdateUrl());
										context.startService(updateIntent);
									}
									break;
								case R.id.btnCancel:
									break;
								}
								dialog.dismiss();
							}
						});
				dialog.show();
				// 升级内容
				TextView tvUpdContent = (TextView) dialog
						.findViewById(R.id.tvUpdContent);
				tvUpdContent.setText(newVersion.getContent());
			} else {
				// 当前是最新版本
				T.showShort(context, "当前已是最新版本");
			}
			// Closes the loading dialog that onClick showed, in both branches.
			loading.dismiss();
		}
	}

	/**
	 * 实时获取统计信息
	 * 
	 */
	class StatTask extends AsyncTask<Void, Void, Statistics> {

		@Override
		protected Statistics doInBackground(Void... params) {
			// Runs the query with the user field as it is when the task runs.
			Statistics stat = userService.queryStat(user);
			return stat;
		}

		@Override
		protected void onPostExecute(Statistics result) {
			super.onPostExecute(result);
			if (result != null) {
				tvCouponAmount.setText(result.getGroup_coupons() + "张");
				tvTuanAmount.setText(result.getGroup_orders() + "个");
				tvScanAmount.setText(result.getCode_orders() + "个");
				tvMealAmount.setText(result.getFood_orders() + "个");
				tvVoucherAmount.setText(result.getTickets_num() + "张");
				// Unread message count from the same statistics result.
				int msg = result.getNone_read_msg();
				// A positive unread count changes the message button background; none puts the
				// layout's background back.
				if(msg > 0){
					btnMessage.setBackgroundResource(R.drawable.pg_message_u);
				}else{
					btnMessage.setBackgroundResource(android.R.color.transparent);
				}
				// The counters are stored on the user and written to the login cache through Auth.
				user.setStat(result);
				// 更新缓存
				new Auth(context).modifyUser(user);

			}
		}

	}

	/**
	 * 检查token是否到期
	 * 
	 */
	class TokenTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// True means the token has expired; onPostExecute copies it into tokenIsdue, which
			// isLogin checks.
			boolean isdue = userService.getToken(user);
			return isdue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			tokenIsdue = result;
		}
	}

	/**
	 * 上传头像
	 * 
	 */
	class UploadTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Sends the in-memory cropped bitmap for the current user.
			Map<String, Object> map = userService.updateAvatar(user, bit);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success: the "avatar" key gives the new image path; otherwise
			// "errMsg" is shown. The map must carry errCode, since it is unboxed here.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				String avatar = result.get("avatar").toString();
				HttpUtils.loadPic(Config.getImgUrl(avatar), ivAvatar, false);
				// The local crop file is removed only after a successful upload.
				if (cropFile != null) {
					cropFile.delete();
				}
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}

	/**
	 * 获取登录用户信息
	 * 
	 */
	class UserTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			// A null result means the query failed; the cached user and views then stay as they
			// were.
			User temp = userService.queryUserInfo(user);
			return temp;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				// 更新缓存
				new Auth(context).modifyUser(result);
				// The field is replaced before getUser so the tasks it starts use the fresh user.
				user = result;
				// 刷新登录信息
				getUser(result);
			}
			// Runs even when the result is null, so the pull spinner stops on failure too.
			svMine.onRefreshComplete();
		}
	}
	
	//---------dialog--------
	/**
	 * 增送红包
	 */
	private void initDialog() {
		// Shows a one-button notice on the application context; both paths through the listener
		// dismiss it.
		Context mContext = App.getContext();
		dialog = new CustomDialog(mContext, "亲爱的派金宝用户，新手红包已经发送到你派金宝账户，请登录点击‘我’的‘红包’领取！并于‘我的抵用卷’中查看领取结果", new CustomDialog.DialogListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnAffirm:
					dialog.dismiss();
					break;
				}
				dialog.dismiss();
			}
		},"ss");
		dialog.show();
	}

}
