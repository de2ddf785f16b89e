/*
 * Shows one shop's details: logo, name, score, address and phone, plus short lists of its group
 * deals (tuans), sale rules and comments. onCreate binds the views and empty adapters first, then
 * runs DetailTask behind a loading dialog, but only when shopId is positive. When the detail
 * request succeeds, DetailTask starts TuanTask, SaleTask and CommentTask, then fills the header
 * from the returned Shop. Each sub-task fills its own list and switches between the list and its
 * empty-state text. onClick routes taps to sharing, the full-size logo, a map, the dialer, list
 * expansion or the full comment page.
 */
package com.dalvadex.paijinbao.activity.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.sso.UMSsoHandler;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.tuan.TuanDetailActivity;
import com.dalvadex.paijinbao.adapter.ShopCommentAdapter;
import com.dalvadex.paijinbao.adapter.ShopSaleAdapter;
import com.dalvadex.paijinbao.adapter.ShopTuanAdapter;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.common.Share;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.model.Comment;
import com.dalvadex.paijinbao.model.SaleRule;
import com.dalvadex.paijinbao.model.Shop;
import com.dalvadex.paijinbao.model.Tuan;
import com.dalvadex.paijinbao.service.ShopService;
import com.dalvadex.paijinbao.tools.ScreenTools;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity {

	private long shopId = 0;
	private ImageView ivLogo;
	private TextView tvShopName, tvTuan, tvSale, tvComment, tvTuanQuantity,
			tvMoreTuan, tvSaleQuantity, tvMoreSale,tvScore,tvScore2,tvAddress;
	private RatingBar rbScore,rbScore2;
	private ShopCommentAdapter commentAdapter;
	private ShopTuanAdapter tuanAdapter;
	private ShopSaleAdapter saleAdapter;
	private List<Tuan> tuans = new ArrayList<>();
	private List<SaleRule> sales = new ArrayList<>();
	private List<Comment> comments = new ArrayList<>();
	private ListView lvTuan,lvSale,lvComment;
	private LinearLayout llAddress,llPhone,llMoreTuan,llMoreSale;
	/**
	 * Full counts set by TuanTask and SaleTask, kept so the expand buttons can grow each list from
	 * three rows to all rows.
	 */
	private int saleSize, tuanSize;
	private LoadingDialog loading;
	private ShopService shopService;
	private RelativeLayout image_layout;
	private RelativeLayout rlMoreComment;
	private Share share;
	private String shopName;
	private String mobile;
	/**
	 * Stays null until DetailTask succeeds, so the logo and address handlers do nothing on taps
	 * made before loading finishes.
	 */
	private Shop shop;
	private float score;

	@Override
	public void onClick(View v) {
		if (v == ivOther) {
			share.showShare(shopName, "http://app.example/?s=1");
		}else if(v==ivLogo){
			if(shop!=null){
				String pic = shop.getLogo();
				// A logo that is empty or the text "null" opens no viewer; DetailTask uses the
				// same test to fall back to the no_img background.
				if (!TextUtils.isEmpty(pic)&& !"null".equals(pic)) {
					Intent intent = new Intent(context,PictureViewActivity.class);
					intent.putExtra("url", shop.getLogo());
					startActivity(intent);
				}
			}
		}else if(v==llAddress){
			if(shop!=null){
				Log.e("Loaction", "geo:"+shop.getLat()+","+shop.getLng()+"?q="+shop.getAddress());
				Uri uri = Uri.parse("geo:"+shop.getLat()+","+shop.getLng()+"?q="+shop.getAddress());
				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
				// resolveActivity is checked first because startActivity throws when no activity
				// handles the geo: URI. Without a map app, only a short toast is shown.
				if(intent.resolveActivity(getPackageManager())!=null) {
					startActivity(intent);
				} else {
					T.showShort(context, "检测到您未安装地图应用");
				}
			}
		}else if(v==llPhone){
			// DetailTask sets mobile and substitutes the configured contact.phone when the shop
			// has no number. ACTION_DIAL only opens the dialer with the number filled in.
			Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+mobile) );
			startActivity(intent);
		} else if (v == llMoreTuan) {			
			// The adapter already holds every tuan, and only the ListView height was capped at
			// three rows. Expanding therefore resizes the list to tuanSize rows of 80 and hides
			// the button.
			tuanAdapter.notifyDataSetChanged();
			Tools.setListViewHeight(context, lvTuan, 80, tuanSize);
			llMoreTuan.setVisibility(View.GONE);
		} else if (v == llMoreSale) {		
			saleAdapter.notifyDataSetChanged();
			Tools.setListViewHeight(context, lvSale, 80, saleSize);
			llMoreSale.setVisibility(View.GONE);
		} else if(v==rlMoreComment){
			Intent intent=new Intent(context, ShopCommentActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isNeedBackGesture(true);
		share = new Share(this, this);
		initActivity();
		initListData();
		// shopId is read after the views are set up. If the id is missing or zero, nothing is
		// loaded and shopService stays null.
		shopId = getIntent().getLongExtra("shopId", 0);
		if(shopId>0){
			shopService=new ShopService(this);
			loading = new LoadingDialog(this, "载入中...");
			loading.show();
			new DetailTask().execute();
		}
	}

	private void initActivity() {
		ivOther.setImageResource(R.drawable.icon_share);
		ivOther.setVisibility(View.VISIBLE);
		ivOther.setOnClickListener(this);
		ivLogo=(ImageView) findViewById(R.id.ivLogo);
		ivLogo.setOnClickListener(this);
		tvShopName=(TextView) findViewById(R.id.tvShopName);
		tvScore=(TextView) findViewById(R.id.tvScore);
		tvScore2=(TextView) findViewById(R.id.tvScore2);
		tvAddress=(TextView) findViewById(R.id.tvAddress);
		rbScore=(RatingBar) findViewById(R.id.rbScore);
		rbScore2=(RatingBar) findViewById(R.id.rbScore2);
		llAddress=(LinearLayout) findViewById(R.id.llAddress);
		llAddress.setOnClickListener(this);
		llPhone=(LinearLayout) findViewById(R.id.llPhone);
		llPhone.setOnClickListener(this);
		tvTuan=(TextView) findViewById(R.id.tvTuan);
		tvSale=(TextView) findViewById(R.id.tvSale);
		tvComment=(TextView) findViewById(R.id.tvComment);
		tvTuanQuantity=(TextView) findViewById(R.id.tvTuanQuantity);
		tvMoreTuan=(TextView) findViewById(R.id.tvMoreTuan);
		tvSaleQuantity=(TextView) findViewById(R.id.tvSaleQuantity);
		tvMoreSale=(TextView) findViewById(R.id.tvMoreSale);
		llMoreTuan=(LinearLayout) findViewById(R.id.llMoreTuan);	
		llMoreTuan.setOnClickListener(this);
		llMoreSale=(LinearLayout) findViewById(R.id.llMoreSale);
		llMoreSale.setOnClickListener(this);
		rlMoreComment=(RelativeLayout) findViewById(R.id.rlMoreComment);
		rlMoreComment.setOnClickListener(this);
		RelativeLayout.LayoutParams oneLayoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
		// The logo spans the screen width at a 4:3 ratio; for example, a 1080-pixel-wide screen
		// gives 1080 by 810.
		oneLayoutParams.height = ((ScreenTools.getScreenWidth(this) * 3) / 4);
		oneLayoutParams.width = ScreenTools.getScreenWidth(this);
		ivLogo.setLayoutParams(oneLayoutParams);
	}

	private void initListData() {
		lvTuan=(ListView) findViewById(R.id.lvTuan);
		tuanAdapter=new ShopTuanAdapter(context, tuans);
		lvTuan.setAdapter(tuanAdapter);
		lvTuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tuan tuan=tuanAdapter.getItem(position);
				Intent intent=new Intent(context, TuanDetailActivity.class);
				intent.putExtra("tuanId", tuan.getGg_id());
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		lvSale=(ListView) findViewById(R.id.lvSale);
		saleAdapter=new ShopSaleAdapter(context, sales);
		lvSale.setAdapter(saleAdapter);
		lvComment=(ListView) findViewById(R.id.lvComment);
		commentAdapter=new ShopCommentAdapter(context, comments);
		lvComment.setAdapter(commentAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK's single-sign-on handler for this request code, if
		// one exists, so an authorization begun while sharing can finish.
		UMSsoHandler ssoHandler = share.social.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_shop_detail;
	}

	@Override
	protected int activityLabel() {
		return R.string.shop_detail;
	}
	
	class DetailTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map=shopService.querShopDetail(shopId);
			// A null response becomes an empty map, so onPostExecute receives a map object rather
			// than null.
			return null==map? new HashMap<String, Object>():map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")==1){
				// The three list requests start only after the detail succeeds and run
				// independently. Each updates only its own views and list, so their order of
				// completion does not matter.
				new TuanTask().execute();
				new SaleTask().execute();
				new CommentTask().execute();
				shop=(Shop) result.get("shop");
				String logo = shop.getLogo();
				if (!TextUtils.isEmpty(logo)&& !"null".equals(logo)) {
					// The image URL is FileUtils.GetUrl(logo) followed by the logo path itself.
					imageLoader.displayImage(FileUtils.GetUrl(logo) + logo,ivLogo, options);
				} else {
					ivLogo.setBackgroundResource(R.drawable.no_img);
				}
				shopName=shop.getShop_name();
				tvShopName.setText(shopName);
				score=shop.getShop_score();
				rbScore.setRating(score);
				rbScore2.setRating(score);
				tvScore.setText(score+"");
				tvScore2.setText(score+"");
				mobile=shop.getContact_mobile();
				// An empty or "null" contact number is replaced by the contact.phone config value
				// for the dial action.
				if(TextUtils.isEmpty(mobile)||"null".equals(mobile)){
					mobile=Config.getVal("contact.phone");
				}
				int pref=shop.getPreferential();
				// SaleTask also sets these two views, so their final visibility depends on which
				// callback runs last.
				if(pref==0){
					tvSale.setVisibility(View.GONE);
					lvSale.setVisibility(View.VISIBLE);
				}
				tvAddress.setText(shop.getAddress());
			}else{
				T.showShort(context, result.get("errMsg").toString());
			}
			// The dialog is dismissed on both branches and only here; the three sub-tasks run
			// without it.
			loading.dismiss();
		}
		
	}
	
	class TuanTask extends AsyncTask<Void, Void, Map<String, Object>> {

		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map=shopService.queryTuanByShopId(shopId);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")==1){
				List<Tuan> list=(List<Tuan>) result.get("tuans");	
				if(list!=null &&list.size()>0){
					tvTuan.setVisibility(View.GONE);
					lvTuan.setVisibility(View.VISIBLE);
					tuanSize=list.size();
					tvTuanQuantity.setText("( "+ tuanSize + " )");
					// With five deals, the header reads "( 5 )", the expand text counts 2 more,
					// and the list is sized to three rows.
					if (tuanSize > 3) {
						llMoreTuan.setVisibility(View.VISIBLE);
						tvMoreTuan.setText("点击展开更多( " + (tuanSize - 3) + " )");
					}
					// The list is appended to rather than replaced; TuanTask runs once per
					// DetailTask, so it starts empty.
					tuans.addAll(list);
					tuanAdapter.notifyDataSetChanged();
					Tools.setListViewHeight(context, lvTuan, 80, tuanSize > 3 ? 3
							: tuanSize);
				}else{
					tvTuan.setVisibility(View.VISIBLE);
					lvTuan.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	class SaleTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map=shopService.querySaleByShopId(shopId);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")==1){
				List<SaleRule> list=(List<SaleRule>) result.get("sales");
				// Mirrors TuanTask: a header count, an expand button beyond three items, and a
				// list height capped at three rows until llMoreSale is tapped.
				if(list!=null&&list.size()>0){
					tvSale.setVisibility(View.GONE);
					lvSale.setVisibility(View.VISIBLE);
					saleSize=list.size();
					tvSaleQuantity.setText("( " + saleSize + " )");
					if(saleSize>3){
						llMoreSale.setVisibility(View.VISIBLE);
						tvMoreSale.setText("点击展开更多( "
							+ (saleSize - 3) + " )");
					}
					sales.addAll(list);
					saleAdapter.notifyDataSetChanged();
					Tools.setListViewHeight(context, lvSale, 80, saleSize > 3 ? 3
						: saleSize);
				}else{
					tvSale.setVisibility(View.VISIBLE);
					lvSale.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	class CommentTask extends AsyncTask<Void, Void, Map<String, Object>>{
		
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Requests page 0, while ShopCommentActivity starts from page 1.
			Map<String, Object> map=shopService.queryCommentByShopId(shopId, 0);
			return map;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if((Integer)result.get("errCode")==1){
				List<Comment> list = (List<Comment>) result.get("comments");
				if (list != null && list.size() > 0) {
					tvComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.VISIBLE);
					// only the first three comments are shown here
					int size = list.size();
					// More than three comments reveals the link to ShopCommentActivity, which
					// receives only shopId and fetches its own pages.
					if (size > 3) {
						size = 3;
						rlMoreComment.setVisibility(View.VISIBLE);
					}
					List<Comment> tmp = new ArrayList<>();
					for (int i = 0; i < size; i++) {
						tmp.add(list.get(i));
					}
					comments.addAll(tmp);
					commentAdapter.notifyDataSetChanged();					
				}else{
					tvComment.setVisibility(View.VISIBLE);
					lvComment.setVisibility(View.GONE);
				}
			}
		}
		
	}
}
