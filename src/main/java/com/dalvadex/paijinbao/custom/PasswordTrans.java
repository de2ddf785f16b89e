/*
 * Masks password text by wrapping the field's text in a sequence that reports the same length but
 * returns a dot for every character. One lazily created instance is shared by every caller.
 */
package com.dalvadex.paijinbao.custom;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码框的显示方式：每个字符都立即显示成圆点(不先显示刚输入的字符)。
 * 只改变显示，getText仍然返回输入的字符。
 */
public class PasswordTrans extends PasswordTransformationMethod {

	private static PasswordTrans instance;

	public static PasswordTrans getInstance() {
		if (instance == null) {
			instance = new PasswordTrans();
		}
		return instance;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new PasswordCharSequence(source);
	}

	/**
	 * Only what is displayed is replaced. The source is kept, so length and subSequence follow the
	 * real text as it is edited.
	 */
	private static class PasswordCharSequence implements CharSequence {
		private final CharSequence source;

		PasswordCharSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			return '●';
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return new PasswordCharSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			// toString builds the dots itself, so converting the sequence to a string yields dots
			// rather than the real text.
			char[] dots = new char[length()];
			for (int i = 0; i < dots.length; i++) {
				dots[i] = '●';
			}
			return new String(dots);
		}
	}
}
