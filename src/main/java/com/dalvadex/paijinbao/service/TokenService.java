/*
 * Refreshes the stored user's token off the main thread each time the service is started, then
 * stops itself. The static flag makes a start that arrives during a running refresh return at
 * once.
 */
package com.dalvadex.paijinbao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvadex.paijinbao.common.Auth;
import com.dalvadex.paijinbao.model.User;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时刷新令牌（由AlermUtil每10秒启动）：在后台线程中刷新已登录用户的令牌并保存
 */
public class TokenService extends Service {

	/** 上一次刷新未结束时不再发起新的刷新 */
	private static final AtomicBoolean running = new AtomicBoolean(false);

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final User user = new Auth(this).getUser();
		// compareAndSet checks and claims the flag in one step, so two starts arriving together
		// cannot both spawn a thread.
		if (user == null || !running.compareAndSet(false, true)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// updateToken 成功时通过Auth保存新令牌
					new UserService(getApplicationContext()).updateToken(getApplicationContext(), user);
				} finally {
					// The flag is cleared in finally, so a refresh that throws does not block all
					// later ones.
					running.set(false);
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
