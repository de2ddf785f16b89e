/*
 * Runs one update download at a time. onStartCommand checks the "url" extra, sets the downloading
 * flag and starts a worker thread that calls download(). The result is posted back to the
 * main-thread handler, which clears the flag, hands the file to install() or shows a failure
 * toast, and stops the service. The flag is only read and written on the main thread
 * (onStartCommand and handler callbacks), so a second start during a download is turned away with
 * a toast instead of starting another thread.
 */
package com.dalvadex.paijinbao.activity.setting;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvadex.paijinbao.tools.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：在后台线程把 "url" 指向的安装包下载到缓存目录，完成后交给系统安装
 */
public class UpdateService extends Service {

	private static final String APK_NAME = "paijinbao.apk";
	/**
	 * Used for both the connect timeout and each individual read, so a stalled transfer fails
	 * after 15 seconds without data rather than after 15 seconds in total.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/** 正在下载时不再重复下载 */
	private volatile boolean downloading = false;
	/**
	 * Bound to the main looper in onCreate so that the worker thread can post toasts and the final
	 * install step back to the UI thread.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			// Only this start request is stopped; if a download from an earlier start is running,
			// that start id is newer-or-older and the service keeps going.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (downloading) {
			toast("新版本正在下载中");
			return START_NOT_STICKY;
		}
		downloading = true;
		toast("开始下载新版本");
		// The network and file work runs off the main thread; only the posted callback touches UI
		// and the downloading flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						downloading = false;
						if (apk != null) {
							install(apk);
						} else {
							T.showShort(UpdateService.this, "下载失败，请稍后再试");
						}
						// stopSelf() without an id ends the service whatever start ids are
						// outstanding; any starts that came in during the download were already
						// rejected by the downloading check.
						stopSelf();
					}
				});
			}
		}, "UpdateService").start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到外部缓存目录（不可用时用内部缓存目录），失败返回 null
	 */
	private File download(String url) {
		// Writes to a ".tmp" file first and renames it only after the whole body is written, so a
		// broken transfer never replaces or leaves behind a partial "paijinbao.apk"; the finally
		// block removes any leftover temp file.
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		File apk = new File(dir, APK_NAME);
		File tmp = new File(dir, APK_NAME + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 (after redirects are followed) counts as failure and
			// yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Closing here flushes the file before the rename; setting out to null keeps finally
			// from closing it twice, and a close error is caught below and returns null.
			out.close();
			out = null;
			// An old apk from a previous update is removed first because renameTo does not
			// overwrite on every filesystem.
			if (apk.exists() && !apk.delete()) {
				return null;
			}
			if (!tmp.renameTo(apk)) {
				return null;
			}
			// 安装程序需要能读取该文件
			apk.setReadable(true, false);
			return apk;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp.exists()) {
				tmp.delete();
			}
		}
	}

	private void install(File apk) {
		// Opens the system package installer for the file; FLAG_ACTIVITY_NEW_TASK is required
		// because the activity is started from a Service context, not from an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "无法打开安装程序");
		}
	}

	/**
	 * Posts to the main handler so it can be called from any thread.
	 */
	private void toast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				T.showShort(UpdateService.this, msg);
			}
		});
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
