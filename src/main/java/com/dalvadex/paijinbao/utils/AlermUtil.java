/*
 * Schedules and cancels a repeating wake-up alarm that starts TokenService, and checks whether a
 * service whose class name contains a given string is running. Scheduling and cancelling each
 * build a PendingIntent from the same component, action, request code 0 and flag, so the one built
 * for cancelling matches the one the alarm holds.
 */
package com.dalvadex.paijinbao.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.paijinbao.service.TokenService;

import java.util.List;

public class AlermUtil {

    /**
     * 判断某个服务是否正在运行的方法
     * 
     * @param context
     * @param serviceName
     *            服务类名中包含的字符串
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(50);//获取50个长度，可能有多个本应用相同的服务
        if (serviceList == null || serviceList.size() < 1) {
            return false;
        }
        // Matching is by substring of the class name, so any of the up to 50 listed services, from
        // this app or another, counts if its name contains serviceName.
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().contains(serviceName) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void invokeTimerTokenService(Context context) {
        PendingIntent sender = null;
        Intent intent = new Intent(context, TokenService.class);
        intent.setAction("com.dalvadex.paijinbao.service.UpdateTokenService.action");
        try {
            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, and AlarmManager
            // replaces an alarm set with the same PendingIntent, so calling this again reschedules
            // rather than adding a second alarm.
            sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.e("AlarmManager", "failed to start " + e.toString());
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, then about every 10000 ms; as an inexact alarm the system may
        // shift each wake-up to batch it with others.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000, sender);//每10s唤醒，定时启动服务
    }

    public static void cancleAlarmManager(Context context) {
        Log.e("AlarmManager", "cancleAlarmManager to start ");
        //取消闹钟服务
        Intent intent = new Intent(context, TokenService.class);
        intent.setAction("com.dalvadex.paijinbao.service.UpdateTokenService.action");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }
}
