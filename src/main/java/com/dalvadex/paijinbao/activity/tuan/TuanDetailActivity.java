/*
 * Shows the detail screen for one group-buy deal. It reads a deal id and shop id from the starting
 * intent, then, while a loading dialog is up, runs a background detail query. Only if that query
 * reports errCode 1 does it fill the header views and start three more background queries:
 * comments, the same shop's other deals, and the shop's sales. Each list adds to a field list its
 * adapter was built on, then resizes its ListView to at most three rows, with a tap target to
 * expand it. Clicks open the picture viewer, order page, dialer, share sheet, comment list or shop
 * page.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.sso.UMSsoHandler;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.PictureViewActivity;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.adapter.OtherTuanAdapter;
import com.dalvadex.paijinbao.adapter.ShopCommentAdapter;
import com.dalvadex.paijinbao.adapter.ShopSaleAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Share;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Comment;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.TuanDetailShop;
import com.dalvadex.paijinbao.model.TuanDetailTuan;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.service.TuanService;
import com.dalvadex.paijinbao.tools.ScreenTools;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TuanDetailActivity extends BaseActivity {
	private ImageView ivLogo;
	private TextView tvTuanName;
	private TextView tvShopName;
	private TextView tvCash;
	private TextView tvVoucher;
	private TextView tvCostPrice;
	private TextView tvSaleNum;
	private TextView tvScore;
	private RatingBar rbScore;
	private TextView tvMobile;
	private TextView tvShopName2;
	private TextView tvAddress;
	private TextView tvDueDate;
	private TextView tvBuyInfo;
	private TextView tvRule;
	private Button btnBuy;
	private RelativeLayout rlPhone;

	private ShopCommentAdapter commentAdapter;
	private ShopSaleAdapter saleAdapter;
	private OtherTuanAdapter tuanAdapter;

	private Share share;
	private List<Comment> comments = new ArrayList<Comment>();
	private ListView lvComment;
	private List<TuanDetailTuan> tuans = new ArrayList<TuanDetailTuan>();
	private List<SaleRule> sales = new ArrayList<SaleRule>();
	private ListView lvTuan;
	private ListView lvSale;
	private LinearLayout llMoreSale;
	private LinearLayout llMoreTuan;
	private TextView tvMoreTuan;
	private TextView tvMoreSale;
	private RelativeLayout rlMoreComment;
	private LinearLayout llOtherTuan;
	private TextView tvComment;

	/**
	 * Stays 0 if the intent lacks the extra, and then no query is ever started.
	 */
	private long tuanId = 0;// 列表带来的
	private long shopId = 0;

	/**
	 * Null until the detail query succeeds and returns a deal; the shop-row listener and the logo
	 * click check for this.
	 */
	private TuanDetailShop tuan;

	private LoadingDialog loading;
	private TuanService tuanService;
	private ShopService shopService;
	/**
	 * Full counts from the last list replies, kept so the expand clicks can size each list to all
	 * its rows rather than the first three.
	 */
	private int tuanSize = 0;
	private int saleSize = 0;
	/**
	 * Filled by initDataShop and later used to build the tel: URI for the dialer.
	 */
	private String mobile;
	/**
	 * Filled by initDataShop and used as the share title.
	 */
	private String tuanName;
	private RelativeLayout mRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNeedBackGesture(true);
		// The context must be set before the services and adapters below are built with it.
		context = this;
		share = new Share(this, this);
		loading = new LoadingDialog(this, "载入中...");
		tuanService = new TuanService(context);
		shopService = new ShopService(context);
		// Both view set-ups must run before any task starts, because every onPostExecute writes to
		// these view fields.
		initActivity();
		initListView();
		// 从上一个tuan来的
		Intent intent = this.getIntent();
		tuanId = intent.getLongExtra("tuanId", 0);
		shopId = intent.getLongExtra("shopId", 0);
		// Without a positive deal id the screen keeps its empty layout and no request is made.
		if (tuanId > 0)
			new TuanTask().execute();
	}

	private void initActivity() {
		ivOther.setImageResource(R.drawable.icon_share);
		ivOther.setVisibility(View.VISIBLE);
		ivOther.setOnClickListener(this);

		ivLogo = (ImageView) this.findViewById(R.id.ivLogo);
		ivLogo.setOnClickListener(this);
		tvTuanName = (TextView) this.findViewById(R.id.tvTuanName);
		tvShopName = (TextView) this.findViewById(R.id.tvShopName);
		tvCash = (TextView) this.findViewById(R.id.tvCash);
		tvVoucher = (TextView) this.findViewById(R.id.tvVoucher);
		tvCostPrice = (TextView) this.findViewById(R.id.tvCostPrice);
		tvSaleNum = (TextView) this.findViewById(R.id.tvSaleNum);
		tvScore = (TextView) this.findViewById(R.id.tvScore);
		rbScore = (RatingBar) this.findViewById(R.id.rbScore);
		tvMobile = (TextView) this.findViewById(R.id.tvMobile);
		tvShopName2 = (TextView) this.findViewById(R.id.tvShopName2);
		tvAddress = (TextView) this.findViewById(R.id.tvAddress);
		tvDueDate = (TextView) this.findViewById(R.id.tvDueDate);
		tvBuyInfo = (TextView) this.findViewById(R.id.tvBuyInfo);
		tvRule = (TextView) this.findViewById(R.id.tvRule);
		RelativeLayout.LayoutParams oneLayoutParams = (RelativeLayout.LayoutParams) ivLogo
				.getLayoutParams();
		// Keeps the logo at a 4:3 ratio of the full screen width, e.g. 1080 px wide gives 810 px
		// high.
		oneLayoutParams.height = ScreenTools.getScreenWidth(this) * 3 / 4;
		oneLayoutParams.width = ScreenTools.getScreenWidth(this);
		ivLogo.setLayoutParams(oneLayoutParams);

		btnBuy = (Button) this.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);

		rlPhone = (RelativeLayout) this.findViewById(R.id.rlPhone);
		rlPhone.setOnClickListener(this);
		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.layout_shop);
		// Opens the shop page using the shop id from the loaded deal, not the shopId extra.
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (tuan == null)// not loaded, or the detail query failed
					return;
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("shopId", tuan.getShop_id());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initListView() {
		// 优惠评论
		lvComment = (ListView) this.findViewById(R.id.lvComment);
		commentAdapter = new ShopCommentAdapter(context, comments);
		lvComment.setAdapter(commentAdapter);
		rlMoreComment = (RelativeLayout) this
				.findViewById(R.id.rlMoreComment);
		tvComment = (TextView) this.findViewById(R.id.tvComment);
		rlMoreComment.setOnClickListener(this);

		// 同店其它团购
		tuanAdapter = new OtherTuanAdapter(context, tuans);
		lvTuan = (ListView) this.findViewById(R.id.lvTuan);
		lvTuan.setAdapter(tuanAdapter);
		lvTuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Opens a new detail screen for the tapped deal, passing on this screen's shopId,
				// since those deals come from the same shop query.
				Intent intent = new Intent(context, TuanDetailActivity.class);
				intent.putExtra("tuanId", tuans.get(position).getGg_id());
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		llOtherTuan = (LinearLayout) this.findViewById(R.id.llOtherTuan);
		tvMoreTuan = (TextView) this.findViewById(R.id.tvMoreTuan);
		llMoreTuan = (LinearLayout) this.findViewById(R.id.llMoreTuan);
		llMoreTuan.setOnClickListener(this);

		// 同店其它优惠
		saleAdapter = new ShopSaleAdapter(context, sales);
		lvSale = (ListView) this.findViewById(R.id.lvSale);
		lvSale.setAdapter(saleAdapter);
		tvMoreSale = (TextView) this.findViewById(R.id.tvMoreSale);
		llMoreSale = (LinearLayout) this.findViewById(R.id.llMoreSale);
		llMoreSale.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each branch fires only for the exact view stored in
		// that field.
		if (v == ivLogo) {
			String pic = tuan == null ? null : this.tuan.getI_url();
			// A missing URL or the literal text "null" both mean no picture, so the viewer is not
			// opened.
			if (!TextUtils.isEmpty(pic) && !"null".equals(pic)) {
				Intent intent = new Intent(context, PictureViewActivity.class);
				intent.putExtra("url", tuan.getI_url());
				this.startActivity(intent);
			}
		} else if (v == btnBuy) {
			Intent intent = new Intent(context, TuanComitOrderActivity.class);
			intent.putExtra("tuanshop", this.tuan);
			this.startActivity(intent);
		} else if (v == rlPhone) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mobile));
			this.startActivity(intent);
		} else if (v == ivOther) {
			share.showShare(tuanName, "http://shop.example/?s=1");
		} else if (v == rlMoreComment) {
			Intent mIntent = new Intent(context, TuanCommentActivity.class);
			mIntent.putExtra("tuanId", tuanId);
			this.startActivity(mIntent);
		} else if (v == llMoreTuan) {
			// The adapter already holds every deal; passing the full count to
			// Tools.setListViewHeight lets the rest show, and the expand row is hidden since it
			// has nothing left to do.
			tuanAdapter.notifyDataSetChanged();
			Tools.setListViewHeight(this, lvTuan, 60, tuanSize);
			llMoreTuan.setVisibility(View.GONE);
		} else if (v == llMoreSale) {
			// Same as the deal list: the full sale count is passed and the expand row is hidden.
			saleAdapter.notifyDataSetChanged();
			Tools.setListViewHeight(this, lvSale, 80, saleSize);
			llMoreSale.setVisibility(View.GONE);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_tuan_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.tuan_detail;
	}

	/**
	 * Copies the loaded deal into the header and shop views, and stores the name and phone for the
	 * share and dial clicks.
	 */
	private void initDataShop(TuanDetailShop tuan) {
		if (tuan != null) {
			// The image URL is built by putting the FileUtils.GetUrl result in front of the stored
			// path; a missing or "null" path shows the no_img background instead.
			if (!TextUtils.isEmpty(tuan.getI_url()) && !"null".equals(tuan.getI_url()))
				imageLoader.displayImage(
						FileUtils.GetUrl(tuan.getI_url()) + tuan.getI_url(),
						ivLogo, options);
			else
				ivLogo.setBackgroundResource(R.drawable.no_img);
			tuanName = tuan.getGg_name();
			tvTuanName.setText(tuanName);
			tvShopName.setText(tuan.getShop_name());
			tvCash.setText(tuan.getGga_cash_price());
			tvVoucher.setText(tuan.getGga_voucher_price());
			tvCostPrice.setText(tuan.getGga_original_price() + "元");
			// Draws the original price with a line through it, next to the cash and voucher
			// prices.
			tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvSaleNum.setText("已售" + tuan.getGga_group_num());
			tvShopName2.setText(tuan.getShop_name());
			tvAddress.setText(tuan.getAddress());
			mobile = tuan.getMobile();
			tvMobile.setText("商家电话：" + mobile);
			tvDueDate.setText("截止到 " + tuan.getGga_coupons_end_time());
			tvBuyInfo.setText("" + tuan.getGg_buy_info());
			tvRule.setText(tuan.getGg_description());
			// A star value of 0 is shown as a full score, so a deal with star 0 shows 5 stars and
			// "5.0"; any other value is set on the RatingBar and shown through UtilNumber.fmtMoney
			// with FMT_2.
			if (Integer.valueOf(tuan.getGg_star()) == 0) {
				rbScore.setRating(5);
				tvScore.setText("5.0");
			} else {
				rbScore.setRating(Integer.valueOf(tuan.getGg_star()));
				tvScore.setText(UtilNumber.fmtMoney(tuan.getGg_star(), UtilNumber.FMT_2));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = share.social.getConfig().getSsoHandler(
				requestCode);
		// Hands the result to the share library's SSO handler for this request code, if it has
		// one, so a login begun from the share sheet can finish.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Sums the measured heights of the first size rows, built by the adapter and measured with
	 * unspecified specs. It adds the dividers between them plus 200 px and fixes that as the
	 * height. For example three 100 px rows with 2 px dividers give 300 + 4 + 200 = 504.
	 */
	private void setListViewHeight(ListView listView, int size) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < size; i++) {
				// 获取ListView的每一个子项view
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			// 获取ListView的布局参数
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (size - 1)) + 200;
			// 设置ListView的布局参数,这时候就固定了ListView的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Loads the deal detail; its onPostExecute runs on the main thread and starts the follow-up
	 * tasks.
	 */
	class TuanTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return tuanService.queryTuanDetai(tuanId);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The three follow-up tasks start only on success. Their results arrive after this
			// method returns, so tuan is set by then. The loading dialog closes in every case.
			if ((Integer) result.get("errCode") == 1) {
				new CommentTask().execute();
				new OtherTuanTask().execute();
				new OtherQuanTask().execute();
				tuan = (TuanDetailShop) result.get("tuanshop");
				if (tuan != null)
					initDataShop(tuan);

			}
			loading.dismiss();
		}
	}

	class CommentTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Asks for comments of this deal with 0 as the second argument.
			return tuanService.queryCommentByTuanId(tuanId, 0);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				List<Comment> list = (List<Comment>) result.get("comments");
				if (list != null && list.size() > 0) {
					tvComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.VISIBLE);
					int size = list.size();
					// Only the first three comments are copied in, and the more-comments row is
					// shown so the full list opens in TuanCommentActivity; e.g. 5 comments show 3
					// rows plus that row.
					if (size > 3) {
						size = 3;
						rlMoreComment.setVisibility(View.VISIBLE);
					}
					List<Comment> tmp = new ArrayList<Comment>();
					for (int i = 0; i < size; i++)
						tmp.add(list.get(i));
					// comments is the adapter's backing list, so adding to it here is what fills
					// the comment view.
					comments.addAll(tmp);
					commentAdapter.notifyDataSetChanged();
					// Uses the local measuring helper, not Tools.setListViewHeight, with the row
					// count capped at three.
					setListViewHeight(lvComment, size);
				} else {
					// An empty or missing list shows the placeholder text in place of the list.
					tvComment.setVisibility(View.VISIBLE);
					lvComment.setVisibility(View.GONE);
				}
			}
		}
	}

	class OtherTuanTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Queries the shop's other deals, passing this deal's id, the shopId extra and page 1.
			return tuanService.queryOtherTuan(tuanId, shopId, 1);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				List<TuanDetailTuan> list = (List<TuanDetailTuan>) result
						.get("tuans");
				if (list != null && list.size() > 0) {
					// All deals go into the adapter's list, but the height passed below caps the
					// visible rows at three until the expand row is tapped.
					tuans.addAll(list);
					llOtherTuan.setVisibility(View.VISIBLE);
					tuanSize = list.size();
					if (tuanSize > 3) {
						llMoreTuan.setVisibility(View.VISIBLE);
						// The label shows how many deals are hidden, e.g. 5 deals give "点击展开更多( 2
						// )".
						tvMoreTuan
								.setText("点击展开更多( " + (tuanSize - 3) + " )");
					} else
						llMoreTuan.setVisibility(View.GONE);

					tuanAdapter.notifyDataSetChanged();
					Tools.setListViewHeight(context, lvTuan, 60, tuanSize > 3 ? 3 : tuanSize);
				} else {
					llOtherTuan.setVisibility(View.GONE);
				}
			}
		}
	}

	class OtherQuanTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Sales are looked up by the shopId extra alone, so they do not depend on the deal
			// detail reply.
			return shopService.querySaleByShopId(shopId);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if ((Integer) result.get("errCode") == 1) {
				List<SaleRule> list = (List<SaleRule>) result.get("sales");
				if (list != null && list.size() > 0) {
					lvSale.setVisibility(View.VISIBLE);
					saleSize = list.size();
					// As with deals, more than three sales shows the expand row with the hidden
					// count, e.g. 4 sales give "( 1 )".
					if (saleSize > 3) {
						llMoreSale.setVisibility(View.VISIBLE);
						tvMoreSale.setText("点击展开更多( " + (saleSize - 3) + " )");
					}
					// sales is the list the sale adapter was built on, so appending here is what
					// fills the list view.
					sales.addAll(list);
					saleAdapter.notifyDataSetChanged();
					// The row count passed is capped at three here; the expand click later passes
					// saleSize.
					Tools.setListViewHeight(context, lvSale, 80, saleSize > 3 ? 3 : saleSize);
				} else {
					lvSale.setVisibility(View.GONE);
				}
			}
		}
	}
}
