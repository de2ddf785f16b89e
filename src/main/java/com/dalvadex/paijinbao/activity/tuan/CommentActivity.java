/*
 * Lets the user review a group-buy order. The user sets four ratings, writes text and attaches
 * images through up to three picker slots, and the publish button posts an Evaluation through
 * EvaluateService off the main thread. The picker flow is split across two methods: onClick
 * records the slot in position and launches the picker, and onActivityResult decodes the chosen
 * file into that slot and appends its path to picPath. On success the screen sends the "comment"
 * broadcast, opens CommentSucuessActivity and finishes.
 */
package com.dalvadex.paijinbao.activity.tuan;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.roundimage.RoundedImageView;
import com.dalvadex.paijinbao.model.Evaluation;
import com.dalvadex.paijinbao.model.TuanOrder;
import com.dalvadex.paijinbao.service.EvaluateService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.BitmapUtil;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.FileUtils;

import java.io.File;
import java.util.Map;

public class CommentActivity extends BaseActivity {
	
	private TextView tvShopName,tvAddTime;
	private RatingBar rbOverall,rbTaste,rbService,rbEnvi;
	private EditText etContent;
	private ImageView ivLogo;
	private RoundedImageView ivPic1,ivPic2,ivPic3;
	
	private TuanOrder order;
	/**
	 * onClick sets this before launching the picker, and onActivityResult reads it to choose which
	 * preview shows the image. Any value other than 1 or 2 goes to the third slot.
	 */
	private int position;//标记哪个图片
	
	/**
	 * Picked paths joined by "|" and sent as e_url. Every pick after the first adds a leading
	 * separator, so picking slot 2 then 1 gives "b.jpg|a.jpg". Picking a slot again appends
	 * rather than replaces.
	 */
	private StringBuffer picPath = new StringBuffer();
	
	private EvaluateService evaluateService;
	
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		evaluateService = new EvaluateService(context);
		loading = new LoadingDialog(context);
		initActivity();
	}
	
	private void initActivity(){
		topOther.setVisibility(View.VISIBLE);
		topOther.setOnClickListener(this);
		topOther.setText("发布");
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvAddTime = (TextView) findViewById(R.id.tvAddTime);
		
		rbOverall = (RatingBar) findViewById(R.id.rbOverall);
		rbTaste = (RatingBar) findViewById(R.id.rbTaste);
		rbService = (RatingBar) findViewById(R.id.rbService);
		rbEnvi = (RatingBar) findViewById(R.id.rbEnvi);
		
		etContent = (EditText) findViewById(R.id.etContent);
		
		ivPic1 = (RoundedImageView) findViewById(R.id.ivPic1);
		ivPic1.setOnClickListener(this);
		ivPic2 = (RoundedImageView) findViewById(R.id.ivPic2);
		ivPic2.setOnClickListener(this);
		ivPic3 = (RoundedImageView) findViewById(R.id.ivPic3);
		ivPic3.setOnClickListener(this);
		
		// The caller must put a TuanOrder under "order". The next lines read it with no null
		// check, and CommentTask sends it along with the evaluation.
		order = (TuanOrder) getIntent().getSerializableExtra("order");

		String name = order.getShop_name();
		tvShopName.setText(name == null ? "" : name);
		String logo = order.getGoods_picurl();
		// A blank URL, or the literal text "null", shows the no_img placeholder. Otherwise the
		// full URL is FileUtils.GetUrl(logo) followed by logo.
		if(TextUtils.isEmpty(logo) || "null".equals(logo)){
			ivLogo.setBackgroundResource(R.drawable.no_img);
		}else{
			imageLoader.displayImage(FileUtils.GetUrl(logo) + logo, ivLogo,options);
		}
		tvAddTime.setText("购买时间：" + DateUtil.fmtDate(order.getAdd_time(), "yyyy-MM-dd HH:mm"));
	}
	
	@Override
	public void onClick(View v) {
		if(v == topOther){
			float overall = rbOverall.getRating();
			float taste = rbTaste.getRating();
			float service = rbService.getRating();
			float envi = rbEnvi.getRating();
			
			String content = etContent.getText().toString();
			// All four ratings must be non-zero before the text is checked. For example, overall 4
			// with taste 0 gets the not-rated toast even when text is filled in. A valid form
			// becomes an Evaluation with e_type 2, carrying the joined picture paths, and is
			// posted in the background.
			if(overall !=0 && taste != 0 && service != 0 && envi != 0){
				if(TextUtils.isEmpty(content)){
					T.showShort(context, "您还没有填写评价内容");
				}else{
					Evaluation evaluation = new Evaluation();
					evaluation.setE_type(2);
					evaluation.setE_star(overall);
					evaluation.setE_kw_star(taste);
					evaluation.setE_fw_star(service);
					evaluation.setE_fj_star(envi);
					evaluation.setE_content(content);
					evaluation.setE_url(picPath.toString());
					new CommentTask().execute(evaluation);
				}
			}else{
				T.showShort(context, "您还没有打分");
			}
		}else if (v == ivPic1) {
			// The three slots differ only in the position they record; all launch the same image
			// picker with request code 0.
			position = 1;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0);
		}else if (v == ivPic2) {
			position = 2;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0);
		}else if (v == ivPic3) {
			position = 3;
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any request that returns RESULT_OK lands here. The picked
		// Uri is resolved to a file path through the media store's DATA column.
		switch (resultCode) {
		case RESULT_OK:
			Uri uri = data.getData();
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// Only paths ending in jpg, png or bmp are accepted. Anything else, or a null
					// cursor, shows the choose-an-image toast and leaves picPath unchanged. Any
					// exception during the lookup or decode is printed and swallowed.
					if (path.endsWith("jpg") || path.endsWith("png")
							|| path.endsWith("bmp")) {
						if(position == 1){
							ivPic1.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						}else if (position == 2) {
							ivPic2.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						}else {
							ivPic3.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						}
						if (picPath.length() > 0) {
							picPath.append("|");
						}
						picPath.append(path);
						Log.e("PIC", "------> " + picPath.toString());
					} else {
						T.showShort(context, "请选择图片");
					}
				} else {
					T.showShort(context, "请选择图片");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class CommentTask extends AsyncTask<Evaluation, Void, Map<String, Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.show();
		}
		@Override
		protected Map<String, Object> doInBackground(Evaluation... params) {
			return evaluateService.postComment(user, order, params[0]);
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// A value of 1 means the comment was stored; otherwise the map's errMsg is shown as a
			// toast. The loading dialog opened in onPreExecute is dismissed on both paths.
			int errCode = (Integer)result.get("errCode");
			if(errCode == 1){
				Intent intent = new Intent(context, CommentSucuessActivity.class);
				// The "comment" broadcast goes out without a component, so the registered
				// receivers get it; the intent with the component opens the success screen.
				intent.setAction("comment");
				sendBroadcast(new Intent("comment"));
				startActivity(intent);
				finish();
			}else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_comment_post;
	}

	@Override
	protected int activityLabel() {
		return R.string.pinglun;
	}

}
