/*
 * Backs a home-screen list built from one main_item layout: position 0 shows a rotating banner,
 * position 1 a row of category tiles, and each later position one TuanHot deal. getView reuses or
 * inflates the row, shows exactly one of its three sections, then calls convertBanner, convertType
 * or convertList to fill it. Entries 0 and 1 of the list occupy the banner and tile slots, and
 * entry 0 also supplies the banner data. Banner and tile taps start activities through the stored
 * Context, send a broadcast, or post message code 5 to the Handler the owner passed in.
 * convertBanner fills the shared uris field, which its click callback reads later.
 */
package com.dalvadex.paijinbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.shop.ShopDetailActivity;
import com.dalvadex.paijinbao.activity.shop.ShopTypeActivity;
import com.dalvadex.paijinbao.activity.tuan.TuanSearchResultActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.custom.BannerView;
import com.dalvadex.paijinbao.model.Banner;
import com.dalvadex.paijinbao.model.TuanHot;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.UtilString;

import java.util.List;

public class MainAdapter extends BaseAdapter {
	LayoutInflater inflater=null;
	ImageLoader imageLoader=ImageLoader.getInstance();
	DisplayImageOptions options ;
	/**
	 * Banner link URLs, rebuilt by convertBanner whenever entry 0 has banners; index i lines up
	 * with banner image i and with curIndex in the banner click callback.
	 */
	String[] uris= null;
	Context context;
	private List<TuanHot> hots;
	/**
	 * Receives message code 5 from both the film tile and type "4" banners; the owner decides what
	 * that code means.
	 */
	private Handler    mHandler;
	public MainAdapter(Context context ,List<TuanHot> hots,Handler mHandler) {
		inflater = LayoutInflater.from(context); 
		this.context = context;
		this.hots = hots;
		this.mHandler = mHandler;
		// One options object serves every logo load in convertList.
		options=Tools.getListOptions();
	}

	@Override
	public int getCount() {
		// Counts entries 0 and 1 too, since their slots become the banner and tile rows; a list of
		// 5 entries gives 2 fixed rows and 3 deal rows.
		return hots.size();
	}

	@Override
	public TuanHot getItem(int location) {
		return hots.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;  
		// Each inflated row holds all three sections so a recycled view can serve any position;
		// the holder kept in the tag avoids repeating the findViewById lookups on reuse.
		if(convertView==null){  
			convertView = inflater.inflate(R.layout.main_item, parent, false); 
			holder=new ViewHolder();
			holder.llBanner = (LinearLayout)convertView.findViewById(R.id.llBanner);
			holder.llType = (LinearLayout)convertView.findViewById(R.id.llType);
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.rlItem);
			holder.bvBanner = (BannerView)convertView.findViewById(R.id.bvBanner);
			holder.llOval = (LinearLayout)convertView.findViewById(R.id.llOval);
			holder.llFood = (LinearLayout)convertView.findViewById(R.id.llFood);
			holder.llEnte = (LinearLayout)convertView.findViewById(R.id.llEnte);
			holder.llFilm = (LinearLayout)convertView.findViewById(R.id.llFilm);
			holder.llMore = (LinearLayout)convertView.findViewById(R.id.llMore);
			holder.ivLogo = (ImageView)convertView.findViewById(R.id.ivLogo);
			holder.tvShopName=(TextView)convertView.findViewById(R.id.tvShopName);
			holder.tvCash=(TextView)convertView.findViewById(R.id.tvCash);
			holder.tvCostPrice=(TextView)convertView.findViewById(R.id.tvCostPrice);
			holder.tvOffs=(TextView)convertView.findViewById(R.id.tvOffs);
			holder.tvVoucher=(TextView)convertView.findViewById(R.id.tvVoucher);
			holder.tvTuanName=(TextView)convertView.findViewById(R.id.tvTuanName);
			holder.tvstore=(TextView)convertView.findViewById(R.id.tvstore);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag(); 
		}	
		try {
			// Each branch sets all three visibilities, because a recycled view may arrive still
			// showing another position's section.
			if (position == 0){ //banner
				holder.llBanner.setVisibility(View.VISIBLE);
				holder.llType.setVisibility(View.GONE);
				holder.rlItem.setVisibility(View.GONE);
				convertBanner(holder);
			} else if (position == 1) {
				holder.llBanner.setVisibility(View.GONE);
				holder.llType.setVisibility(View.VISIBLE);
				holder.rlItem.setVisibility(View.GONE);
				convertType(holder);
			} else {
				holder.llBanner.setVisibility(View.GONE);
				holder.llType.setVisibility(View.GONE);
				holder.rlItem.setVisibility(View.VISIBLE);
			convertList(position,holder);
			}
		} catch (Exception e) {
			// A failure while binding is logged with the current time, and the row is returned
			// partly filled instead of breaking the list.
			Log.e("MainAdapter","------> " +DateUtil.getCurrentTime()+" = "+e.getLocalizedMessage());
		}
		return convertView;
	}

	/**
	 * Copies the image and link of each Banner in entry 0's temp list into parallel arrays; when
	 * that list is empty, banners stays null and uris keeps its previous contents, and bvBanner is
	 * still started with the five bundled drawables, 3000 and the two dot drawables for llOval.
	 */
	private void convertBanner(ViewHolder holder){
		// Banner data comes only from entry 0.
		final TuanHot tuan = getItem(0);
		String[] banners = null;
		if (tuan != null) {
			if (tuan.getTemp().size() > 0) {
		        int size=tuan.getTemp().size();
		        banners=new String[size];
				uris = new String[size];
		        for (int i = 0; i < size; i++) {
		        	Banner banner=tuan.getTemp().get(i);
		        	banners[i]=banner.getImage();
		        	uris[i]=banner.getUrl();
		        }
	        }
			int[] images = { R.drawable.banner01, R.drawable.banner02,
					R.drawable.banner03, R.drawable.banner04, R.drawable.banner05 };
			holder.bvBanner.start(context, banners, images, 3000, holder.llOval,
					R.drawable.dot_focused, R.drawable.dot_normal);
			// The callback is set again on every bind of row 0; curIndex indexes entry 0's temp
			// list.
			holder.bvBanner.setMyOnItemClickListener(new BannerView.MyOnItemClickListener() {
                @Override
                public void onItemClick(int curIndex) {
					final Banner mBanner = tuan.getTemp().get(curIndex);
					final String uri = uris[curIndex];
					Intent intent = new Intent(context,
							WebViewActivity.class);
					// a_type picks the action: "1" opens the link in WebViewActivity, "2" parses
					// the link as a shop id ("42" becomes 42L, a non-numeric link makes parseLong
					// throw), "3" broadcasts an intent with action "action", "4" posts message 5,
					// and any other value does nothing.
					if (mBanner.getA_type().equals("1")) {
						intent.putExtra("uri", mBanner.getUrl());
						context.startActivity(intent);
					} else if (mBanner.getA_type().equals("2")) {
						Intent shopIntent = new Intent(context,
								ShopDetailActivity.class);
						shopIntent.putExtra("shopId", Long.parseLong(mBanner.getUrl()));
						context.startActivity(shopIntent);
					} else if (mBanner.getA_type().equals("3")) {
						Intent mIntent = new Intent("action");
						context.sendBroadcast(mIntent);
					} else if (mBanner.getA_type().equals("4")) {
						mHandler.sendMessage(Message.obtain(mHandler, 5));
					}
                }
            });
        }
		
	}
	
	/**
	 * True only when Integer.parseInt accepts the whole string, e.g. "12" or "-3"; "1.5", "", null
	 * or a value beyond int range give false.
	 */
	public static boolean isInteger(String value) {  
		try  
        {  
			Integer.parseInt(value);
			return true;
        }catch (NumberFormatException e)  
        {  
            return false;
        }
	} 
	
	/**
	 * One shared listener tells the four tiles apart by view id; setting it again on each bind
	 * replaces the earlier assignment.
	 */
	private void convertType(ViewHolder holder){
		holder.llFood.setOnClickListener(clickListener);
		holder.llEnte.setOnClickListener(clickListener);
		holder.llFilm.setOnClickListener(clickListener);
		holder.llMore.setOnClickListener(clickListener);
	}
	 
	/**
	 * Fills a deal row from the entry at the same position, so entries 0 and 1 are never shown as
	 * deals.
	 */
	private void convertList(int position,ViewHolder holder){
		TuanHot tuan = getItem(position);
		holder.tvTuanName.setText(tuan.getGg_name());
		holder.tvShopName.setText(tuan.getShop_name());
		holder.tvCash.setText("￥"+tuan.getGga_cash_price());
		holder.tvCostPrice.setText(tuan.getGga_original_price());
		holder.tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//添加删除线
		holder.tvVoucher.setText(" +"+tuan.getGga_voucher_price()+"代金");
		holder.tvOffs.setText("已售:"+tuan.getGga_sell_num());
		holder.tvstore.setText(UtilString.distance(tuan.getDistance()));
		String logo = tuan.getLogo();
		// An empty logo or the text "null" shows the bundled placeholder; otherwise the URL is
		// FileUtils.GetUrl's prefix for that logo followed by the logo itself.
		if(TextUtils.isEmpty(logo) || "null".equals(logo)){
			holder.ivLogo.setImageResource(R.drawable.no_img);
		}else{
			imageLoader.displayImage(FileUtils.GetUrl(logo)+logo, holder.ivLogo,options);
		}
	}

	 private View.OnClickListener clickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	     	// Food and leisure tiles open TuanSearchResultActivity with fixed ids; tapping llFood
	     	// sends classId 1L, parentName 美食 and parentPosition 1 as an int, plus unRefresh true
	     	// and an empty childName.
	     	int[] classType = { 1, 4 };
			String[] classTypeName = { "美食", "休闲娱乐" };
			Intent intent = new Intent(context, TuanSearchResultActivity.class);
			intent.putExtra("unRefresh", true);
			intent.putExtra("childName", "");
			switch (v.getId()) {
			case R.id.llFood:// 美食
				intent.putExtra("classId", (long) classType[0]);
				intent.putExtra("parentName", classTypeName[0]);
				intent.putExtra("parentPosition", classType[0]);
				context.startActivity(intent);
				break;
			case R.id.llEnte:// 休闲娱乐
				intent.putExtra("classId", (long) classType[1]);
				intent.putExtra("parentName", classTypeName[1]);
				intent.putExtra("parentPosition", classType[1]);
				context.startActivity(intent);
				break;
			case R.id.llFilm:// 电影
				// Same message code 5 that a type "4" banner posts.
				mHandler.sendMessage(Message.obtain(mHandler, 5));
				break;
			case R.id.llMore:// 更多
				Intent typeIntent = new Intent(context, ShopTypeActivity.class);
				context.startActivity(typeIntent);
				break;
			default:
				break;
			}
		}//end onClick
	};
	 
	/**
	 * Caches the views of all three sections for one inflated row.
	 */
	class ViewHolder{
		LinearLayout llBanner;//llBanner
		LinearLayout llType;//llType
		RelativeLayout rlItem;//rlItem
		BannerView bvBanner;//广告栏
		LinearLayout llOval;
		LinearLayout llFood;
		LinearLayout llEnte;
		LinearLayout llFilm;
		LinearLayout llMore;
		ImageView ivLogo; 		// 店铺LOGO
		TextView  tvTuanName;   //团购标题
		TextView  tvShopName;	// 店铺名称
		TextView  tvCash;	    // 现金
		TextView  tvCostPrice;	// 原价
		TextView  tvOffs;	    //已售
		TextView  tvVoucher;	//代金券
		TextView  tvstore;	    //距离
	}
	
	/**
	 * The adapter keeps the caller's list itself, so changes the owner makes to that list appear
	 * after this call.
	 */
	public void notifyData(){//刷新
		this.notifyDataSetChanged(); // 通知列表刷新
	}
	
}//end class
