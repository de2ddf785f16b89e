/*
 * Shows the user's coupons in coupon_item_2 rows: price, name, expiry time, verification password,
 * optional cash and voucher amounts, and a picture. getView binds the text, then picks colours, a
 * clock icon and a status stamp by comparing the coupon's ub_status with four Coupon status
 * constants. The adapter holds the caller's list and one DisplayImageOptions from Tools for all
 * picture loads; notifyData refreshes the list view after the owner changes that list.
 */
package com.dalvadex.paijinbao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.Tools;
import com.dalvadex.paijinbao.model.Coupon;
import com.dalvadex.paijinbao.utils.FileUtils;
import com.dalvadex.paijinbao.utils.UtilNumber;

import java.util.List;

@SuppressLint("ResourceAsColor") 
public class MyCouponAdapter2 extends BaseAdapter {
	LayoutInflater inflater=null;
	ImageLoader imageLoader=ImageLoader.getInstance();
	DisplayImageOptions options ;
	Context context;
	private List<Coupon> consumes;
	public MyCouponAdapter2(Context context ,List<Coupon> consumes) {
		this.context = context;
		this.consumes = consumes;
		inflater = LayoutInflater.from(context); 
		options=Tools.getListOptions();
	}
	@Override
	public int getCount() {
		return consumes.size();
	}

	@Override
	public Coupon getItem(int position) {
		return consumes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 控件变量 */
	class ViewHolder{
		ImageView ivClock;//钟表
		LinearLayout ivStatus;//团购状态背景
		TextView  tvMonyHint;//钱字符号
		TextView  tvCouponPrice;//票的价格
		TextView  tvCouponName;//票的名字
		TextView  tvCouponDateHint;//有效期
		TextView  tvCouponDate;//有效期时间
		TextView  tvCouponPwdHint;//验证密码
		TextView  tvCouponPwd;//验证密码
		ImageView ivLogo;//票的logo
		TextView  tvCash;
		TextView  tvVoucher;
		ImageView ivCouponStauts;//消费码的状态
	 }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;  
		// New rows are inflated and looked up once; recycled rows reuse the holder stored in their
		// tag.
		if(convertView==null){  
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.coupon_item_2, parent, false); 
			holder.ivStatus=(LinearLayout)convertView.findViewById(R.id.ivStatus);//团购状态背景
			holder.tvMonyHint=(TextView)convertView.findViewById(R.id.tvMonyHint);//钱的符号
			holder.tvCouponPrice=(TextView)convertView.findViewById(R.id.tvCouponPrice);//钱的数字
			holder.tvCouponName=(TextView)convertView.findViewById(R.id.tvCouponName);//团购名字
			holder.ivClock=(ImageView)convertView.findViewById(R.id.ivClock);//钟表
			holder.tvCouponDateHint=(TextView)convertView.findViewById(R.id.tvCouponDateHint);//有效期
			holder.tvCouponDate=(TextView)convertView.findViewById(R.id.tvCouponDate);//有效期日期
			holder.tvCouponPwdHint=(TextView)convertView.findViewById(R.id.tvCouponPwdHint);//验证码
			holder.tvCouponPwd=(TextView)convertView.findViewById(R.id.tvCouponPwd);//验证码数字
			holder.ivCouponStauts=(ImageView)convertView.findViewById(R.id.ivCouponStauts);//状态		
			holder.ivLogo=(ImageView)convertView.findViewById(R.id.ivLogo);//图片
			holder.tvCash=(TextView)convertView.findViewById(R.id.tvCash);
			holder.tvVoucher=(TextView)convertView.findViewById(R.id.tvVoucher);
			convertView.setTag(holder);  
		}else{  
			holder = (ViewHolder) convertView.getTag(); 
		}	
		
		// Reads the list directly, the same entry getItem would return.
		Coupon coupon = consumes.get(position);
		holder.tvCouponPrice.setText(UtilNumber.fmtMoney(coupon.getCb_price(),"0"));
		holder.tvCouponName.setText(coupon.getCb_name());
		holder.tvCouponDate.setText(coupon.getCb_fail_time());
		
		holder.tvCouponPwd.setText(coupon.getUb_passwd());
		
		//显示现金和代金券
		if(!(coupon.getGga_cash_price()==null || coupon.getGga_cash_price().equals("") || coupon.getGga_cash_price().equals("null"))){
			// Reached only when the cash price is neither null, empty nor the text "null"; with
			// cash "20" and voucher "5" the row shows "￥20现金" and "  +￥5代金".
			holder.tvCash.setText("￥"+coupon.getGga_cash_price()+"现金");
			holder.tvVoucher.setText("  +"+"￥"+coupon.getGga_voucher_price()+"代金");
		}else{
			// Both fields are cleared so a recycled row does not keep another coupon's amounts.
			holder.tvCash.setText("");
			holder.tvVoucher.setText("");
		}
		
		String logo = coupon.getCb_pic();
		// A literal "null" is treated like a missing picture, and the placeholder replaces the
		// picture a recycled row may still show or be loading.
		if(TextUtils.isEmpty(logo) || "null".equals(logo)){
			imageLoader.cancelDisplayTask(holder.ivLogo);
			holder.ivLogo.setImageResource(R.drawable.no_img);
		}else{
			// The URL is FileUtils.GetUrl's prefix for the picture followed by the picture path.
			imageLoader.displayImage(FileUtils.GetUrl(logo)+coupon.getCb_pic(), holder.ivLogo,options);
		}
		// Each of the four branches sets every colour, the clock icon and the stamp visibility,
		// because a recycled row may still carry another status's look; unused hides the stamp and
		// the other three show it.
		int status = coupon.getUb_status();
		if(status==Coupon.COUPON_STATUS_UNUSED){//正常
			holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCash.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvVoucher.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivClock.setImageResource(R.drawable.icon_clock);
			holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponPwdHint.setTextColor(context.getResources().getColor(R.color.black));
			holder.tvCouponPwd.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivCouponStauts.setVisibility(View.GONE);
		}else if(status==Coupon.COUPON_STATUS_USED){//已经使用
			holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCash.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvVoucher.setTextColor(context.getResources().getColor(R.color.gray));
			holder.ivClock.setImageResource(R.drawable.icon_clock_timeout);
			holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponPwdHint.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponPwd.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.ivCouponStauts.setImageResource(R.drawable.tuan_used);
			holder.ivCouponStauts.setVisibility(View.VISIBLE);
		}else if(status==Coupon.COUPON_STATUS_EXPIRED){//已经过期
			holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCash.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvVoucher.setTextColor(context.getResources().getColor(R.color.gray));
			holder.ivClock.setImageResource(R.drawable.icon_clock_timeout);
			holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.gray));
			holder.tvCouponPwdHint.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponPwd.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.ivCouponStauts.setImageResource(R.drawable.tuan_dued);
			holder.ivCouponStauts.setVisibility(View.VISIBLE);
		}else if(status==Coupon.COUPON_STATUS_EXPIRE){//快过期
			holder.tvMonyHint.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCouponPrice.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCash.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvVoucher.setTextColor(context.getResources().getColor(R.color.orange));
			holder.tvCouponName.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.ivClock.setImageResource(R.drawable.icon_clock);
			holder.tvCouponDateHint.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponDate.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tvCouponPwdHint.setTextColor(context.getResources().getColor(R.color.black));
			holder.tvCouponPwd.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivCouponStauts.setImageResource(R.drawable.tuan_due_soon);
			holder.ivCouponStauts.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Call after changing the list passed to the constructor, since the adapter reads that same
	 * list.
	 */
	public void notifyData(){//刷新
		this.notifyDataSetChanged(); // 通知列表刷新
	}
	
}
