/*
 * Robolectric tests that walk account flows end to end: they type into and click real activities,
 * wait for the app's background requests, then check both the screens and the backend State
 * (users, sms codes, tokens, uploaded files). openMineTab builds MainActivity and stores its
 * controller, activity and MineFragment in fields that mine(), returnTo and later steps rely on,
 * so it has to run before those are used. Screens the app starts are followed with next or follow.
 * Replies the system would normally give (gallery picks, crops, the chosen gender) are fed back
 * through receiveResult. The Gallery provider answers media queries with the file paths that photo
 * registers.
 */
package com.dalvadex.paijinbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvadex.paijinbao.AppTest;
import com.dalvadex.paijinbao.activity.card.SettingPayPwdActivity;
import com.dalvadex.paijinbao.activity.fragment.MineFragment;
import com.dalvadex.paijinbao.activity.setting.SelectGenderActivity;
import com.dalvadex.paijinbao.activity.setting.SettingActivity;
import com.dalvadex.paijinbao.activity.user.CertificationActivity;
import com.dalvadex.paijinbao.activity.user.CertificationSubmitActivity;
import com.dalvadex.paijinbao.activity.user.CertificationSuccessActivity;
import com.dalvadex.paijinbao.activity.user.FindPwdActivity1;
import com.dalvadex.paijinbao.activity.user.FindPwdActivity2;
import com.dalvadex.paijinbao.activity.user.LoginActivity;
import com.dalvadex.paijinbao.activity.user.MyErcodeActivity;
import com.dalvadex.paijinbao.activity.user.MyInfoActivity;
import com.dalvadex.paijinbao.activity.user.MyWalletActivity;
import com.dalvadex.paijinbao.activity.user.RegisterActivity1;
import com.dalvadex.paijinbao.activity.user.RegisterActivity2;
import com.dalvadex.paijinbao.activity.user.UpdateNickNameActivity;
import com.dalvadex.paijinbao.activity.user.UpdatePwdActivity;
import com.dalvadex.paijinbao.activity.web.WebViewActivity;
import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.common.Config;
import com.dalvadex.paijinbao.model.User;
import com.dalvadex.paijinbao.utils.UtilNumber;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.State;

/** Account jobs from the Mine tab: register, log in, lost/changed password, my info, log out, real name, QR code. */
public class AccountTest extends AppTest {

	/**
	 * Base64 of a PNG image. photo writes these bytes, with the file name appended, as each picked
	 * picture.
	 */
	private static final String PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	/**
	 * Set by openMineTab. Pausing and resuming it imitates leaving and coming back to MainActivity
	 * around a returned result.
	 */
	private ActivityController<MainActivity> mainCtl;
	private MainActivity main;
	/**
	 * The fragment that the ViewPager created for page 2, found by its adapter tag.
	 */
	private MineFragment mine;

	// ---------------------------------------------------------------- 1. 注册

	@Test
	public void registerCreatesAccountAndLogsIn() {
		openMineTab();
		click(mine(R.id.btnToLogin));
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.btnToRegister);
		RegisterActivity1 reg1 = next(login, RegisterActivity1.class);
		// Get-code starts disabled while the fields are empty.
		assertFalse(reg1.findViewById(R.id.btnGetCode).isEnabled());
		type(reg1, R.id.etMobile, "13700137000");
		type(reg1, R.id.etPassword, "abc123");
		// The agreement box is checked by default, so the click below is allowed to request a
		// code.
		assertTrue(((CheckBox) reg1.findViewById(R.id.cbProtocal)).isChecked());
		click(reg1, R.id.btnGetCode);
		// RegisterActivity1 finishes once the code has been sent, which is the sign that the
		// background request completed.
		waitFor("register", reg1::isFinishing);
		RegisterActivity2 reg2 = next(reg1, RegisterActivity2.class);
		assertEquals("137****7000", text(reg2, R.id.tvMobile));
		assertFalse(reg2.findViewById(R.id.btnRegister).isEnabled());
		// The code is read from the backend's sms record, just as a user would read the message.
		type(reg2, R.id.etCode, state().lastSmsCode("13700137000"));
		click(reg2, R.id.btnRegister);
		waitFor("activation and login", reg2::isFinishing);
		assertEquals("13700137000", new Auth(main).getUser().getMobile());
		// A successful registration both stores the login in Auth and marks the account active on
		// the backend.
		assertTrue(state().userByMobile("13700137000").getBooleanValue("active"));

		SettingPayPwdActivity pay = next(reg2, SettingPayPwdActivity.class);
		// The new-user red packet dialog sits over the pay-password screen, but the voucher is
		// granted asynchronously, hence the wait below.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 新手红包提示
		long uid = new Auth(main).getUser().getUser_id();
		waitFor("new-user red packet", () -> JSON.toJSONString(State.where(state().vouchers, "user_id", uid)).contains("新用户红包"));
		// Both keypads receive the same six digits. The backend keeps only their md5, which the
		// assert checks, and the saved user then reports hasPayPass 1.
		keys(pay, R.id.kvPayPwd1, "654321");
		keys(pay, R.id.kvPayPwd2, "654321");
		click(pay, R.id.btnNext);
		waitFor("pay password", pay::isFinishing);
		assertEquals(State.md5("654321"), state().userByMobile("13700137000").getString("pay_md5"));
		assertEquals(1, new Auth(main).getUser().getHasPayPass());
	}

	@Test
	public void registerChecksAgreementMobileAndDuplicate() {
		RegisterActivity1 reg1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		type(reg1, R.id.etMobile, "13700137000");
		type(reg1, R.id.etPassword, "abc123");
		click(reg1, R.id.cbProtocal); // 协议框默认已勾选，用户取消勾选
		click(reg1, R.id.btnGetCode);
		assertEquals("请阅读并同意《派金宝用户协议》", ShadowToast.getTextOfLatestToast());
		// The refusal is local, so no sms record exists for the number.
		assertNull(state().lastSmsCode("13700137000"));
		click(reg1, R.id.cbProtocal);
		// A number starting with 12 fails the local format check and produces an immediate toast.
		type(reg1, R.id.etMobile, "12700137000");
		click(reg1, R.id.btnGetCode);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(reg1, R.id.etMobile, "13800138000");
		click(reg1, R.id.btnGetCode);
		// The duplicate check needs the backend, so that toast arrives later and has to be waited
		// for; the seeded account already uses this number.
		waitToast("手机号已被注册");
		assertNull(state().lastSmsCode("13800138000"));

		click(reg1, R.id.tvProcotal);
		WebViewActivity web = next(reg1, WebViewActivity.class);
		// The agreement link opens the page configured under uri.protocol.
		assertEquals(Config.getVal("uri.protocol"), web.getIntent().getStringExtra("uri"));
	}

	// ---------------------------------------------------------------- 2. 登录

	@Test
	public void loginFromMineTabOpensTheAskingRow() {
		openMineTab();
		assertEquals(View.VISIBLE, mine(R.id.btnToLogin).getVisibility());
		assertEquals(View.GONE, mine(R.id.llLogin).getVisibility());
		// Tapping the wallet while logged out starts LoginActivity for a result. peek keeps that
		// request for returnTo, while next consumes it.
		click(mine(R.id.rlWallet));
		Intent ask = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = next(main, LoginActivity.class);
		assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
		type(login, R.id.etMobile, "13800138000");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		waitFor("login", login::isFinishing);
		// Handing LoginActivity's result back lets the Mine tab go on to the wallet it originally
		// asked for, which next then expects.
		returnTo(ask, login);
		next(main, MyWalletActivity.class);
		String shown = texts(mine.getView());
		assertTrue(shown, shown.contains("拍金宝用户") && shown.contains("138****8000"));
		// Balance types 1 and 2 are formatted here the same way the tab formats them, so the text
		// can be matched.
		assertTrue(shown, shown.contains(UtilNumber.fmtMoney(State.fmt(state().balance(1, 1)))));
		assertTrue(shown, shown.contains(UtilNumber.fmtMoney(State.fmt(state().balance(1, 2)))));
		assertEquals(View.GONE, mine(R.id.llLogout).getVisibility());
	}

	@Test
	public void loginRejectsWrongPasswordAndOffersRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etMobile, "13800138000");
		type(login, R.id.etPassword, "999999");
		click(login, R.id.btnLogin);
		// A wrong password produces a backend toast and leaves nothing saved in Auth.
		waitToast("账号或密码错误");
		assertNull(new Auth(login).getUser());

		// Only the mobile changes, so an unregistered number now produces the registration offer
		// instead of the error toast.
		type(login, R.id.etMobile, "13600136000");
		click(login, R.id.btnLogin);
		waitFor("the offer to register", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号尚未注册"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAffirm));
		RegisterActivity1 reg1 = next(login, RegisterActivity1.class);
		// Accepting the offer passes the typed number on to RegisterActivity1 and finishes
		// LoginActivity.
		assertEquals("13600136000", text(reg1, R.id.etMobile));
		assertTrue(login.isFinishing());
	}

	// ---------------------------------------------------------------- 3. 找回登录密码

	@Test
	public void findLostPasswordThenLoggedInOnMineTab() {
		openMineTab();
		click(mine(R.id.btnToLogin));
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.btnForgetPwd);
		FindPwdActivity1 find1 = next(login, FindPwdActivity1.class);
		assertFalse(find1.findViewById(R.id.btnFindPwdNext1).isEnabled());
		type(find1, R.id.etMobile, "13800138000");
		click(find1, R.id.btnFindPwdNext1);
		// FindPwdActivity1 finishes after the code has been requested.
		waitFor("the code", find1::isFinishing);
		FindPwdActivity2 find2 = next(find1, FindPwdActivity2.class);
		assertFalse(find2.findViewById(R.id.btnDone).isEnabled());
		// resend waits out the countdown and asks again, so the code typed here is the replacement
		// and not the first code.
		type(find2, R.id.etCode, resend(find2, "13800138000"));
		type(find2, R.id.etNewPwd, "newpw8");
		type(find2, R.id.etAffirmPwd, "newpw8");
		click(find2, R.id.btnDone);
		waitFor("reset and login", find2::isFinishing);
		assertEquals(State.md5("newpw8"), state().user(1).getString("password"));
		assertEquals("13800138000", new Auth(main).getUser().getMobile());
		// After the reset the old MainActivity is finished, and FindPwdActivity2 starts a new one
		// that opens on page 2 with the user shown.
		assertTrue(main.isFinishing());
		MainActivity again = next(find2, MainActivity.class);
		assertEquals(2, ((android.support.v4.view.ViewPager) again.findViewById(R.id.vpMain)).getCurrentItem());
		assertTrue(texts(again.findViewById(R.id.svMine)).contains("拍金宝用户"));
	}

	@Test
	public void findPasswordChecksTheTwoPasswords() {
		// An sms is seeded directly so FindPwdActivity2 has a code without going through step 1;
		// the intent supplies the mobile.
		state().sendSms("13800138000", "pwd1");
		FindPwdActivity2 find2 = Robolectric.buildActivity(FindPwdActivity2.class,
				new Intent().putExtra("mobile", "13800138000")).setup().get();
		type(find2, R.id.etCode, state().lastSmsCode("13800138000"));
		type(find2, R.id.etNewPwd, "newpw8");
		type(find2, R.id.etAffirmPwd, "newpw9");
		click(find2, R.id.btnDone);
		// The mismatch is caught locally, so the toast is read without waiting and the stored
		// password is still the seeded MD5_123456.
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(State.MD5_123456, state().user(1).getString("password"));
	}

	// ---------------------------------------------------------------- 4. 修改登录密码

	@Test
	public void changeLoginPassword() {
		UpdatePwdActivity update = openUpdatePwd();
		assertFalse(update.findViewById(R.id.btnAffirm).isEnabled());
		type(update, R.id.etOldPwd, "123456");
		type(update, R.id.etNewPwd, "abcdef");
		type(update, R.id.etAffirmPwd, "abcdef");
		click(update, R.id.btnAffirm);
		waitFor("the change", update::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(State.md5("abcdef"), state().user(1).getString("password"));
	}

	@Test
	public void changeLoginPasswordChecksOldAndConfirm() {
		UpdatePwdActivity update = openUpdatePwd();
		// The wrong old password is rejected by the backend, so that toast is waited for. The
		// mismatched confirmation after it is rejected locally with an immediate toast.
		type(update, R.id.etOldPwd, "000000");
		type(update, R.id.etNewPwd, "abcdef");
		type(update, R.id.etAffirmPwd, "abcdef");
		click(update, R.id.btnAffirm);
		waitToast("原密码错误");
		type(update, R.id.etOldPwd, "123456");
		type(update, R.id.etAffirmPwd, "abcdeg");
		click(update, R.id.btnAffirm);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(State.MD5_123456, state().user(1).getString("password"));
	}

	// ---------------------------------------------------------------- 5. 我的

	@Test
	public void mineTabShowsUserAndRefreshesOnPull() {
		login("13800138000", "123456");
		openMineTab();
		assertEquals(View.VISIBLE, mine(R.id.llLogin).getVisibility());
		assertEquals(View.GONE, mine(R.id.llLogout).getVisibility());
		assertEquals("拍金宝用户", text(mine(R.id.tvNickName)));
		assertEquals("138****8000", text(mine(R.id.tvMobile)));
		assertEquals("V2", text(mine(R.id.tvLevel)));
		assertEquals(UtilNumber.fmtMoney(State.fmt(state().balance(1, 1))), text(mine(R.id.tvCash)));
		assertEquals(UtilNumber.fmtMoney(State.fmt(state().balance(1, 2))), text(mine(R.id.tvVoucher)));
		// The message button's background becomes pg_message_u only after the message check
		// returns.
		waitFor("unread flag", () -> shadowOf(mine(R.id.btnMessage).getBackground()).getCreatedFromResId() == R.drawable.pg_message_u);

		// The backend data is changed directly, so the pull has to fetch it, and it also updates
		// the user stored in Auth.
		state().user(1).put("nick_name", "新昵称");
		state().user(1).put("level", "V3");
		pull((PullToRefreshScrollView) mine(R.id.svMine));
		waitFor("refresh", () -> "新昵称".equals(text(mine(R.id.tvNickName))));
		assertEquals("V3", text(mine(R.id.tvLevel)));
		assertEquals("新昵称", new Auth(main).getUser().getNick_name());
	}

	@Test
	public void expiredTokenSendsUserToLogin() {
		login("13800138000", "123456");
		// Ages the stored tokens by State.TOKEN_EXPIRE_AGE_MS so that the tab's token check sees
		// them as expired.
		state().ageTokens(State.TOKEN_EXPIRE_AGE_MS);
		openMineTab();
		// tokenIsdue is a private field of the fragment and is read by reflection.
		waitFor("token check", () -> (Boolean) ReflectionHelpers.getField(mine, "tokenIsdue"));
		click(mine(R.id.rlWallet));
		assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals(10, login.getIntent().getIntExtra("result", 0));
	}

	// ---------------------------------------------------------------- 6. 我的信息、昵称、头像

	@Test
	public void myInfoAndNicknameChange() {
		login("13800138000", "123456");
		openMineTab();
		click(mine(R.id.rlInfo));
		// follow keeps the controller so MyInfoActivity's lifecycle can be driven later.
		ActivityController<MyInfoActivity> infoCtl = follow(main, MyInfoActivity.class);
		MyInfoActivity info = infoCtl.get();
		assertEquals("拍金宝用户", text(info, R.id.tvNickName));
		assertEquals("13800138000", text(info, R.id.tvAccount));
		assertEquals("138****8000", text(info, R.id.tvMobile));
		assertEquals("已认证", text(info, R.id.tvAuth));
		click(info, R.id.rlNickName);
		UpdateNickNameActivity nick = next(info, UpdateNickNameActivity.class);
		assertEquals("拍金宝用户", text(nick, R.id.etNickName));
		type(nick, R.id.etNickName, "金宝达人");
		click(nick, R.id.btnAffirm);
		waitFor("nickname update", nick::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("金宝达人", state().user(1).getString("nick_name"));
		// Pausing and resuming MyInfoActivity refreshes the shown nickname, as happens when coming
		// back from the editor.
		infoCtl.pause().resume();
		assertEquals("金宝达人", text(info, R.id.tvNickName));
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
		login("13800138000", "123456");
		openMineTab();
		click(mine(R.id.ivAvatar));
		Dialog photo = ShadowDialog.getLatestDialog();
		click(photo.findViewById(R.id.btnFromPhoto));
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked Uri is only passed on to the crop step, so no provider is needed for it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFFF8800);
		// The crop result carries the bitmap in its "data" extra, and that exact object is
		// expected on the avatar before the upload finishes.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView avatar = (ImageView) mine(R.id.ivAvatar);
		assertEquals(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		waitFor("avatar upload", () -> !state().user(1).getString("picurl").isEmpty());
		String picurl = state().user(1).getString("picurl");
		// The stored path starts with avatar/ followed by user id 1 and an underscore, and the
		// file must hold bytes.
		assertTrue(picurl, picurl.startsWith("avatar/1_"));
		assertTrue(state().files.get(picurl).length > 0);
		waitFor("saved user", () -> picurl.equals(new Auth(main).getUser().getPicurl()));
	}

	@Test
	public void avatarIsUploadedWhenStorageTakesNoFile() throws Exception {
		login("13800138000", "123456");
		// External storage points at a directory that does not exist, yet the cropped bitmap must
		// still be shown and uploaded.
		ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unmounted").toPath());
		openMineTab();
		click(mine(R.id.ivAvatar));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnFromPhoto));
		Intent pick = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) mine(R.id.ivAvatar)).getDrawable()).getBitmap());
		waitFor("avatar upload", () -> !state().user(1).getString("picurl").isEmpty());
	}

	// ---------------------------------------------------------------- 7. 退出登录

	@Test
	public void logoutClearsUserAndShowsLoginButton() {
		User user = login("13800138000", "123456");
		openMineTab();
		click(mine(R.id.rlInfo));
		MyInfoActivity info = next(main, MyInfoActivity.class);
		// MainActivity is paused while MyInfoActivity is on top, so the resume below imitates
		// coming back to it.
		mainCtl.pause();
		click(info, R.id.btnLogout);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAffirm));
		waitFor("logout", info::isFinishing);
		assertNull(new Auth(main).getUser());
		// The backend records the logged-out token with state 3.
		assertEquals(3, state().tokenState(1, user.getAccess_token()));
		mainCtl.resume();
		// This idle runs what MainActivity's resume posted, so the tab redraws in its logged-out
		// form.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mine(R.id.llLogout).getVisibility());
		assertEquals(View.VISIBLE, mine(R.id.btnToLogin).getVisibility());
		assertEquals(View.GONE, mine(R.id.llLogin).getVisibility());
		// Balances are cleared to empty text, not to zero.
		assertEquals("", text(mine(R.id.tvCash)));
		assertEquals("", text(mine(R.id.tvVoucher)));
	}

	// ---------------------------------------------------------------- 8. 实名认证

	@Test
	public void realNameVerificationIsSubmittedAndShown() throws Exception {
		login("13900139000", "123456");
		openMineTab();
		next(main, SettingPayPwdActivity.class); // 无支付密码的用户进入“我的”时先被请去设置
		click(mine(R.id.rlInfo));
		MyInfoActivity info = next(main, MyInfoActivity.class);
		assertEquals("立即认证", text(info, R.id.tvAuth));
		click(info, R.id.rlAuth);
		ActivityController<CertificationSubmitActivity> ctl = follow(info, CertificationSubmitActivity.class);
		CertificationSubmitActivity submit = ctl.get();
		type(submit, R.id.etRealName, "李四");
		type(submit, R.id.etIdcard, "440200199001011234");
		pickDate(submit, R.id.rlBeginDate, 2015, 0, 1);
		pickDate(submit, R.id.rlEndDate, 2035, 0, 1);
		click(submit, R.id.rlGender);
		// peek keeps the request intent for returnTo, then next builds the gender screen.
		Intent ask = shadowOf(submit).peekNextStartedActivity();
		SelectGenderActivity gender = next(submit, SelectGenderActivity.class);
		ListView list = (ListView) gender.findViewById(R.id.lvGender);
		// List item 1 is shown as 女 on the submit screen and reaches the backend as sex 2.
		shadowOf(list).performItemClick(1);
		returnTo(submit, ask, gender);
		assertEquals("女", text(submit, R.id.tvGender));
		// Each call returns the bytes it wrote, so their lengths can later be matched against the
		// uploaded files.
		byte[] front = photo(submit, R.id.rlFrontPhoto, "front.png");
		byte[] back = photo(submit, R.id.rlBackPhoto, "back.jpg");
		byte[] hand = photo(submit, R.id.rlHandFrontPhoto, "hand_photo.bmp");
		for (int thumbnail : new int[] { R.id.ivFrontPhoto, R.id.ivBackPhoto, R.id.ivHandFrontPhoto })
			assertNotNull(((ImageView) submit.findViewById(thumbnail)).getDrawable());
		// Tapping a thumbnail opens a preview dialog that shows the image.
		click(submit, R.id.ivBackPhoto);
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivPhoto)).getDrawable());
		ShadowDialog.getLatestDialog().dismiss();
		click(submit, R.id.btnSubmit);
		// Submit asks for confirmation before uploading.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAffirm));
		waitFor("upload", submit::isFinishing);

		JSONObject u = state().user(2);
		assertEquals(1, u.getIntValue("auth_status"));
		JSONObject cert = u.getJSONObject("cert");
		assertEquals(2, cert.getIntValue("sex"));
		// The date picked as year 2015, month 0, day 1 (months are zero-based) is sent as
		// 2015-01-01.
		assertEquals("2015-01-01", cert.getString("starttime"));
		// Lengths differ per slot (a 9-, 8- and 14-character name appended to the same PNG), so
		// each match shows that the right file reached the right field.
		assertEquals(front.length, state().files.get(cert.getString("positive_picurl")).length);
		assertEquals(back.length, state().files.get(cert.getString("opposite_picurl")).length);
		assertEquals(hand.length, state().files.get(cert.getString("hand_picurl")).length);

		CertificationSuccessActivity success = next(submit, CertificationSuccessActivity.class);
		click(success, R.id.topOther);
		CertificationActivity status = next(success, CertificationActivity.class);
		// The status screen masks the id number and keeps 6 leading and 4 trailing digits.
		waitFor("certificate", () -> "440200********1234".equals(text(status, R.id.tvIdcard)));
		assertEquals("李四", text(status, R.id.tvRealName));
		assertEquals("审核中", text(status, R.id.tvStatus));
	}

	@Test
	public void realNameChecksFieldsInOrder() throws Exception {
		login("13900139000", "123456");
		CertificationSubmitActivity submit = Robolectric.buildActivity(CertificationSubmitActivity.class).setup().get();
		// Each expect clicks submit and reads the toast at once, so these checks are all local, in
		// this order: name, id presence, id format, begin date, end date, date order, then the
		// three photos.
		expect(submit, "请输入您的真实姓名！");
		type(submit, R.id.etRealName, "李四");
		expect(submit, "请输入您的身份证号！");
		// A 17-character id number fails the format check.
		type(submit, R.id.etIdcard, "44020019901301123");
		expect(submit, "请输入正确的身份证号码！");
		type(submit, R.id.etIdcard, "440200199001011234");
		expect(submit, "请选择身份证号生效日期！");
		pickDate(submit, R.id.rlBeginDate, 2035, 0, 1);
		expect(submit, "请选择身份证号失效日期！");
		// An end date earlier than the begin date is refused, and both dates are then reset in
		// order.
		pickDate(submit, R.id.rlEndDate, 2015, 0, 1);
		expect(submit, "生效日期应该小于失效日期");
		pickDate(submit, R.id.rlBeginDate, 2015, 0, 1);
		pickDate(submit, R.id.rlEndDate, 2035, 0, 1);
		expect(submit, "请上传身份证正面照！");
		photo(submit, R.id.rlFrontPhoto, "front.png");
		expect(submit, "请上传身份证背面照！");
		photo(submit, R.id.rlBackPhoto, "back.png");
		expect(submit, "请上传手持身份证正面照！");
		// None of the refused attempts changed the account on the backend.
		assertEquals(0, state().user(2).getIntValue("auth_status"));
	}

	@Test
	public void realNamePhotoWithoutFilePathIsRefusedWithMessage() throws Exception {
		login("13900139000", "123456");
		CertificationSubmitActivity submit = Robolectric.buildActivity(CertificationSubmitActivity.class).setup().get();
		click(submit, R.id.rlFrontPhoto);
		Intent pick = shadowOf(submit).getNextStartedActivity();
		// The provider has no path for this Uri, so its query returns a row holding null.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// 云端或文档类相册：媒体库里没有该图片的文件路径
		shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		// Without a file path the photo is refused with a toast and the thumbnail stays GONE; a
		// proper pick afterwards makes it visible.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, submit.findViewById(R.id.ivFrontPhoto).getVisibility());
		photo(submit, R.id.rlFrontPhoto, "front.png");
		assertEquals(View.VISIBLE, submit.findViewById(R.id.ivFrontPhoto).getVisibility());
	}

	// ---------------------------------------------------------------- 9. 我的二维码

	@Test
	public void myQrCodeFromMineTabAndWallet() throws Exception {
		User user = login("13800138000", "123456");
		openMineTab();
		click(mine(R.id.ivCode));
		// The QR payload is JSON holding the user id, an object tag and the current access token.
		JSONObject payload = JSON.parseObject(qr(next(main, MyErcodeActivity.class)));
		assertEquals(1, payload.getIntValue("id"));
		assertEquals("consume_android", payload.getString("object"));
		assertEquals(user.getAccess_token(), payload.getString("access_token"));

		click(mine(R.id.rlWallet));
		MyWalletActivity wallet = next(main, MyWalletActivity.class);
		click(wallet, R.id.rlMyCode);
		// The wallet's code screen must show an identical payload.
		assertEquals(payload, JSON.parseObject(qr(next(wallet, MyErcodeActivity.class))));
	}

	// ---------------------------------------------------------------- helpers

	private static State state() {
		// It is reached through start() every time, as AppTest does, rather than kept in a field.
		return BackendServer.start().state();
	}

	/** Builds MainActivity and clicks the "我" tab. */
	private void openMineTab() {
		mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainCtl.get();
		main.findViewById(R.id.tabMy).performClick();
		// Idling lets the pager switch pages and attach the fragment before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>", so
		// position 2 is the Mine page.
		mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":2");
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
	}

	private View mine(int id) {
		// Needs openMineTab to have run first, or mine is null.
		return mine.getView().findViewById(id);
	}

	/** Hands the finished activity's result back to the Mine tab, then resumes MainActivity. */
	private void returnTo(Intent request, Activity finished) {
		// Pausing around the result imitates MainActivity returning to the foreground, and the
		// idle afterwards runs what its resume posted.
		mainCtl.pause();
		returnTo(main, request, finished);
		mainCtl.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void returnTo(Activity to, Intent request, Activity finished) {
		// Passes the finished activity's setResult code and data to the requester as the reply to
		// that request intent.
		shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Works like next, but returns the controller so the caller can drive pause and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private UpdatePwdActivity openUpdatePwd() {
		login("13800138000", "123456");
		openMineTab();
		click(mine(R.id.rlSetting));
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.rlLoginPwd);
		return next(setting, UpdatePwdActivity.class);
	}

	private static void click(View v) {
		v.performClick();
		// Only main-thread work runs here; replies from background requests still need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void expect(CertificationSubmitActivity submit, String toast) {
		click(submit, R.id.btnSubmit);
		// There is no wait, so only toasts raised by local validation can be checked this way.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void pull(PullToRefreshScrollView sv) {
		long t = SystemClock.uptimeMillis();
		// Events go straight to onTouchEvent: press, a single 2000 px downward move, then release.
		sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		sv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	private static void pickDate(Activity a, int rowId, int year, int month, int day) {
		click(a, rowId);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Clicking the positive button hands the picked date to the screen's listener.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a photo for the slot: the gallery answers with a content Uri whose file is a small PNG. */
	private static byte[] photo(Activity a, int rowId, String name) throws Exception {
		click(a, rowId);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Appending the name makes each photo's byte count differ, for example front.png adds 9
		// bytes and back.jpg adds 8.
		byte[] png = Base64.decode(PNG_1X1, Base64.DEFAULT);
		byte[] bytes = new byte[png.length + name.length()];
		System.arraycopy(png, 0, bytes, 0, png.length);
		System.arraycopy(name.getBytes(), 0, bytes, png.length, name.length());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		// The last Uri segment is the name's hashCode, so each name gets its own entry in
		// Gallery.files.
		Uri uri = Uri.parse("content://media/external/images/media/" + name.hashCode());
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.files.put(uri, file.getAbsolutePath());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return bytes;
	}

	/** The gallery's media store: the file path of each picked Uri. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates can see the entries photo puts
		 * here.
		 */
		static final Map<Uri, String> files = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Always one DATA column and one row, whatever projection is asked for; an unknown Uri
			// gives a row holding null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { files.get(uri) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Reads the QR code shown on the screen. */
	private static String qr(MyErcodeActivity code) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.ivErCode)).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// getPixels fills ARGB ints row by row with stride w, the layout RGBLuminanceSource reads.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the image holds only the code, which matches a bitmap
		// generated by the app.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
