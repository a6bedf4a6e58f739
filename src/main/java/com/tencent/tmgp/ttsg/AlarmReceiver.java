/*
 * Posts a notification each time this receiver gets any broadcast, and schedules a daily repeating
 * alarm that targets the receiver itself, so each firing posts the notification again. onReceive
 * also checks the action: boot completion hands off to PullService.checkAndStartPullService, and a
 * time tick is only logged. registAlarmService must be called to arm the alarm, and the
 * PendingIntent it builds carries no action, so alarm deliveries reach only the notification step.
 */
package com.tencent.tmgp.ttsg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;

/**
 * @ClassName: AlarmReceiver
 * @Description: 接收:开机完成,以及分的改变的消息 以及定时器才做响应功能
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action checks, so boot, tick and alarm broadcasts each post the
        // notification.
        notifyOne(context);
        System.out.println(" ---------- kot AlarmReceiver::onReceive");

        if (intent != null) {
            // 当相应的action为开机完成，则先检查开关的情况，决定是否启动pullservice
            if (intent.getAction() != null) {
                if (intent.getAction().equals(
                        Intent.ACTION_BOOT_COMPLETED)) {
                    PullService.checkAndStartPullService(context);
                    System.out
                            .println(" ---------- kot AlarmReceiver::Intent.ACTION_BOOT_COMPLETED");
                } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    System.out
                            .println(" ---------- kot AlarmReceiver::Intent.ACTION_TIME_TICK");

                }
            }
        }
    }

    public static void registAlarmService(Context context) {
        System.out.println(" ---------- kot AlarmReceiver::AlarmReceiver");
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with no flags gives a matching PendingIntent on every call, so a later
        // setRepeating replaces the earlier alarm rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                0);

        // Base time is elapsed time since boot, matching ELAPSED_REALTIME_WAKEUP below, so the
        // wall-clock wait is added to it as an offset.
        long firstime = SystemClock.elapsedRealtime();
        
        // 计算距离下一个12:00的秒数，之后每天重复一次
        Time currTime = new Time();
        currTime.setToNow();
        int year = currTime.year;
        int month = currTime.month;
        int date = currTime.monthDay;
        int hour = currTime.hour;
        int minute = currTime.minute;
        int second = currTime.second;
        System.out.println(" ------------ kot AlarmReceiver time now " + year
                + "-" + (month + 1) + "-" + date + " :" + hour + ":" + minute
                + ":" + second);

        int firstSleepTime = 12 * 60 * 60;
        // Seconds since local midnight, e.g. 09:30:00 gives 34200; before noon the wait is 43200 -
        // 34200 = 9000 s, logged as 2:30:0.
        int nowSleepTime = currTime.hour * 60 * 60 + currTime.minute * 60
                + currTime.second;
        int needSleepTime = 0;
        if (firstSleepTime > nowSleepTime) {
            needSleepTime = firstSleepTime - nowSleepTime;
        } else {
            needSleepTime = 3 * 12 * 60 * 60 - nowSleepTime;
        }

        System.out.println(" ------------ kot AlarmReceiver:need to sleep :"
                + needSleepTime / 3600 + ":" + (needSleepTime % 3600) / 60
                + ":" + (needSleepTime % 60));
        // The wait is at most 86400 s, so the int product is at most 86,400,000 ms and does not
        // overflow before it is added to the long.
        firstime += needSleepTime * 1000;

        AlarmManager am;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 24 hours from the first noon.
        long interval = AlarmManager.INTERVAL_DAY;

        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,interval, sender);
        System.out.println("AlarmManager come here");
    }
    //发出通知
    public static void notifyOne(Context context) {
		System.out.println(" ---------- kot AlarmReceiver::notifyOne");
		
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(context, Splash.class);
        // The app-name resource id is used both as the PendingIntent request code and as the
        // notification id, so each new notification replaces the previous one instead of stacking.
        int requestCode = R.string.app_name;
        PendingIntent contentIntent = null;

		Notification n = new Notification(R.drawable.icon,
				context.getResources().getString(R.string.app_name)
						+ context.getResources().getText(
								R.string.alarmreceiver_title), System
						.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL; // 设置为点击后自动删除

		// These flags bring an existing Splash instance forward instead of placing a new one on
		// top of it.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		contentIntent = PendingIntent.getActivity(context, requestCode, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(context, context.getResources()
				.getString(R.string.app_name)
				+ context.getResources().getText(R.string.alarmreceiver_title),
				context.getResources().getText(
						R.string.alarmreceiver_content), contentIntent);
		nm.notify(R.string.app_name, n);

    }
}
