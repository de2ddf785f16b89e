/*
 * Collects an applicant's real name, ID number, ID validity dates, gender and three ID photos,
 * checks them, and submits them as a certification request. Values and picked image paths build up
 * in a Certification object and in the user object from BaseActivity. Taps on rows launch pickers
 * whose results return through onActivityResult, and the flag field records which photo slot the
 * next image fills. Submit runs initData's checks in order and asks for confirmation. SubmitTask
 * then sends the data off the UI thread and, on success, updates the stored user and moves to the
 * success screen.
 */
package com.dalvadex.paijinbao.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.paijinbao.activity.R;
import com.dalvadex.paijinbao.activity.setting.SelectGenderActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.BaseActivity;
import com.dalvadex.paijinbao.custom.CustomDialog;
import com.dalvadex.paijinbao.custom.LoadingDialog;
import com.dalvadex.paijinbao.custom.ZoomImageView;
import com.dalvadex.paijinbao.model.Certification;
import com.dalvadex.paijinbao.service.CertificationService;
import com.dalvadex.paijinbao.tools.T;
import com.dalvadex.paijinbao.utils.BitmapUtil;
import com.dalvadex.paijinbao.utils.DatePickUtil;
import com.dalvadex.paijinbao.utils.DateUtil;
import com.dalvadex.paijinbao.utils.RegexUtil;

import java.io.File;
import java.util.Map;

public class CertificationSubmitActivity extends BaseActivity {

	/**
	 * These values only mark which photo slot a gallery pick belongs to; they are compared against
	 * flag and never sent to the service.
	 */
	private static final int FLAG_FRONT = 1;
	private static final int FLAG_BACK = 2;
	private static final int FLAG_HAND = 3;

	private RelativeLayout rlGender, rlBeginDate, rlEndDate, rlFrontPhoto,
			rlBackPhoto, rlHandFrontPhoto;

	private EditText etRealName, etIdcard, etBeginDate, etEndDate;
	private TextView tvGender;
	private ImageView ivFrontPhoto, ivBackPhoto, ivHandFrontPhoto;// 上传的照片
	private Button btnSubmit;// 提交

	String realName;
	private LoadingDialog  loading;
	String idcard;
	/**
	 * Paths are kept apart from cert so the preview dialog can decode the chosen file again; each
	 * stays null until a pick for its slot is accepted.
	 */
	private String frontPath, backPath, handPath;

	/**
	 * Set just before each gallery intent starts and read in onActivityResult; with no prior photo
	 * tap, an accepted image fills the front slot.
	 */
	private int flag = FLAG_FRONT;// 用于标识上传的照片的是那一张

	private CertificationService certificationService;
	/**
	 * One instance lives for the whole screen and accumulates checked fields and photo paths until
	 * SubmitTask hands it to the service, so re-picking a photo overwrites the earlier path.
	 */
	private Certification cert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		loading = new LoadingDialog(this);
		certificationService = new CertificationService(this);
		cert = new Certification();
		initActivity();
	}

	// 初始化
	private void initActivity() {
		etRealName = (EditText) findViewById(R.id.etRealName);
		etIdcard = (EditText) findViewById(R.id.etIdcard);

		rlGender = (RelativeLayout) findViewById(R.id.rlGender);
		rlBeginDate = (RelativeLayout) findViewById(R.id.rlBeginDate);
		rlEndDate = (RelativeLayout) findViewById(R.id.rlEndDate);
		rlFrontPhoto = (RelativeLayout) findViewById(R.id.rlFrontPhoto);
		rlBackPhoto = (RelativeLayout) findViewById(R.id.rlBackPhoto);
		rlHandFrontPhoto = (RelativeLayout) findViewById(R.id.rlHandFrontPhoto);
		rlGender.setOnClickListener(this);
		rlBeginDate.setOnClickListener(this);
		rlEndDate.setOnClickListener(this);
		rlFrontPhoto.setOnClickListener(this);
		rlBackPhoto.setOnClickListener(this);
		rlHandFrontPhoto.setOnClickListener(this);

		tvGender = (TextView) findViewById(R.id.tvGender);

		etBeginDate = (EditText) findViewById(R.id.etBeginDate);
		etBeginDate.setOnClickListener(this);
		etEndDate = (EditText) findViewById(R.id.etEndDate);
		etEndDate.setOnClickListener(this);

		ivFrontPhoto = (ImageView) findViewById(R.id.ivFrontPhoto);
		ivBackPhoto = (ImageView) findViewById(R.id.ivBackPhoto);
		ivHandFrontPhoto = (ImageView) findViewById(R.id.ivHandFrontPhoto);
		ivFrontPhoto.setOnClickListener(this);
		ivBackPhoto.setOnClickListener(this);
		ivHandFrontPhoto.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected int layoutResID() {
		return R.layout.activity_submit_auth;
	}

	@Override
	protected int activityLabel() {
		return R.string.title_submit_auth;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			initData();
			break;
		case R.id.rlGender:// 选择性别
			Intent intent = new Intent(context, SelectGenderActivity.class);
			// Started with request code 1, but onActivityResult recognises the gender reply by a
			// result code of 1, not by this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.rlBeginDate:
		case R.id.etBeginDate:// 选择证件生效时间
			// The picker fills the given field, and initData later compares the two fields' text
			// with the pattern yyyy-MM-dd.
			DatePickUtil beginPick = new DatePickUtil(this, "");
			beginPick.dateTimePicKDialog(etBeginDate);
			break;
		case R.id.rlEndDate:
		case R.id.etEndDate:// 选择证件失效时间
			DatePickUtil endPick = new DatePickUtil(this, "");
			endPick.dateTimePicKDialog(etEndDate);
			break;
		case R.id.rlFrontPhoto:// 选择图片
			// flag must be set before the picker starts because the result arrives later and
			// carries nothing saying which slot it is for; all three photo picks share request
			// code 0.
			flag = FLAG_FRONT;
			Intent intent1 = new Intent();
			intent1.setType("image/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent1, 0);
			break;
		case R.id.ivFrontPhoto:
			// Tapping a shown thumbnail opens a full-size preview of the file behind it.
			showDialog(frontPath);
			break;
		case R.id.rlBackPhoto:
			flag = FLAG_BACK;
			Intent intent2 = new Intent();
			intent2.setType("image/*");
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent2, 0);
			break;
		case R.id.ivBackPhoto:
			showDialog(backPath);
			break;
		case R.id.rlHandFrontPhoto:
			flag = FLAG_HAND;
			Intent intent3 = new Intent();
			intent3.setType("image/*");
			intent3.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent3, 0);
			break;
		case R.id.ivHandFrontPhoto:
			showDialog(handPath);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code only: RESULT_OK is treated as an image pick and a result
		// code of 1 as a gender choice; the request code is never examined.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Uri uri = data.getData();
			try {
				// The content URI is resolved to a file path through the MediaStore DATA column
				// because the thumbnail, the preview and cert all work with file paths.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The suffix check is case-sensitive, so paths ending in "JPG" or "jpeg" are
					// rejected with a toast, as is a pick with no file path.
					if (path != null && (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("bmp"))) {
						// Any flag other than FLAG_FRONT or FLAG_BACK fills the hand-held photo
						// slot.
						if (flag == FLAG_FRONT) {
							frontPath = path;
							cert.setPositive_picurl(path);
							ivFrontPhoto.setVisibility(View.VISIBLE);
							ivFrontPhoto.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						} else if (flag == FLAG_BACK) {
							backPath = path;
							cert.setOpposite_priurl(path);
							ivBackPhoto.setVisibility(View.VISIBLE);
							ivBackPhoto.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						} else {
							handPath = path;
							cert.setHand_picurl(path);
							ivHandFrontPhoto.setVisibility(View.VISIBLE);
							ivHandFrontPhoto.setImageBitmap(BitmapUtil.decodeFile(new File(path)));
						}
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
		case 1:
			tvGender.setText(data.getStringExtra("gender"));
			// Sex defaults to 1 when the extra is missing.
			cert.setSex(data.getIntExtra("sex", 1));
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class SubmitTask extends AsyncTask<Void, Void, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog shown here is dismissed in onPostExecute after either outcome.
			loading.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = certificationService.submitCert(user, cert);
			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// errCode 1 means success: the local user gets auth status 1 plus the submitted name
			// and ID, is saved through Auth, and the success screen replaces this one; any other
			// code shows the service's errMsg.
			int errCode = (Integer) result.get("errCode");
			if (errCode == 1) {
				user.setAuth_status(1);
				user.setTrue_name(realName);
				user.setIdcard(idcard);
				new Auth(context).modifyUser(user);
				startActivity(new Intent(context,CertificationSuccessActivity.class));
				finish();
			} else {
				T.showShort(context, result.get("errMsg").toString());
			}
			loading.dismiss();
		}
	}

	/**
	 * Checks follow the form's order and stop at the first failure with a toast; the name and ID
	 * number are written to user as soon as each passes, so they can be stored even when a later
	 * check fails.
	 */
	private void initData() {
		realName = etRealName.getText().toString();
		if (TextUtils.isEmpty(realName)) {
			T.showShort(context, "请输入您的真实姓名！");
			return;
		} 
		user.setTrue_name(realName);
		idcard = etIdcard.getText().toString();
		if (TextUtils.isEmpty(idcard)) {
			T.showShort(context, "请输入您的身份证号！");
			return;
		} 
		// A non-empty ID must also pass RegexUtil.checkIdCard.
		if (!RegexUtil.checkIdCard(idcard)) {
			T.showShort(context, "请输入正确的身份证号码！");
			return;
		}
		user.setIdcard(idcard);
		String beginDate = etBeginDate.getText().toString();
		if (TextUtils.isEmpty(beginDate)) {
			T.showShort(context, "请选择身份证号生效日期！");
			return;
		}
		cert.setStarttime(beginDate);
		String endDate = etEndDate.getText().toString();
		if (TextUtils.isEmpty(endDate)) {
			T.showShort(context, "请选择身份证号失效日期！");
			return;
		} 
		cert.setEndtime(endDate);
		int result = DateUtil.compareTime(beginDate, endDate, "yyyy-MM-dd");
		Log.e("CompareTime", "--------> result = " + result);
		// Only a negative compare result lets submission go on; any result of zero or more is
		// refused.
		if (result >= 0) {// 比较开始时间是否大于结束时间
			T.showShort(context, "生效日期应该小于失效日期");
			return;
		} 
		// The photo checks read the paths that onActivityResult stored in cert, so a rejected pick
		// leaves its slot empty here.
		if (TextUtils.isEmpty(cert.getPositive_picurl())) {
			T.showShort(context, "请上传身份证正面照！");
			return;
		} 
		if (TextUtils.isEmpty(cert.getOpposite_priurl())) {
			T.showShort(context, "请上传身份证背面照！");
			return;
		} 
		if (TextUtils.isEmpty(cert.getHand_picurl())) {
			T.showShort(context, "请上传手持身份证正面照！");
			return;
		} 
		dialog = new CustomDialog(context, "请确认为本人信息，通过后不能修改",
				new CustomDialog.DialogListener() {

					@Override
					public void onClick(View v) {
						// Only the confirm button starts the upload, while any button closes the
						// dialog.
						if (v.getId() == R.id.btnAffirm) {
							new SubmitTask().execute();
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Decodes the file at full size with BitmapFactory, unlike the thumbnails, which go through
	 * BitmapUtil; tapping the image recycles that bitmap and closes the dialog, and an unreadable
	 * file gives a null bitmap, which the recycle check allows for.
	 */
	private void showDialog(String path) {
		View view = getLayoutInflater().inflate(R.layout.popup_pic_preview,
				null);
		final Dialog dialog = new Dialog(this, R.style.popupWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		ZoomImageView ivPhoto = (ZoomImageView) view
				.findViewById(R.id.ivPhoto);
		final Bitmap bitmap = BitmapFactory.decodeFile(path);
		ivPhoto.setImageBitmap(bitmap);
		ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				dialog.dismiss();
			}
		});
	}
}
