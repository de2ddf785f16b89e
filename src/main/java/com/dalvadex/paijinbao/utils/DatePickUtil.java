/*
 * Shows a date picker and writes the chosen day back into an EditText. The start value goes
 * through DateUtil.parseDate, so any format or timestamp that method accepts can preset the
 * dialog.
 */
package com.dalvadex.paijinbao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择对话框，选中的日期以yyyy-MM-dd格式填入输入框
 */
public class DatePickUtil {

	private Activity activity;
	private String initDateTime;// 初始日期，为空时取输入框的内容或当天

	public DatePickUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期选择对话框
	 *
	 * @param inputDate 显示所选日期的输入框
	 * @return 对话框
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		String init = initDateTime;
		if (TextUtils.isEmpty(init) && inputDate != null) {
			init = inputDate.getText().toString();
		}
		Calendar calendar = Calendar.getInstance();
		Date date = DateUtil.parseDate(init);
		// A start value that is empty or cannot be parsed leaves the Calendar at the current day.
		if (date != null) {
			calendar.setTime(date);
		}
		DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is zero-based, so month 0 and day 5 become -01-05,
						// with %02d padding both fields.
						String text = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, day);
						if (inputDate != null) {
							inputDate.setText(text);
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		// The dialog is already on screen; it is returned so the caller can dismiss it.
		return dialog;
	}
}
