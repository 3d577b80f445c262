/*
 * Receives broadcasts to post at most one notification a day showing a random question from the
 * article database, and schedules the alarms that send those broadcasts. A boot broadcast only
 * registers the daily repeating alarm (action "repeat", request code 1) and a one-shot alarm ten
 * minutes later (action "start", request code 0); any other action goes on to the notification
 * path. Whether today was notified is stored in Data under "day" plus Data.getDayID(), and the
 * "tongzhi" preference set to "0" stops the receiver from doing anything, boot rescheduling
 * included.
 */
package com.branolia.familyDoctor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;

public class alarmreceiver extends BroadcastReceiver{
	/**
	 * Assigned at the top of onReceive; setStartAlarm and isTodayNotified read it, so they may
	 * only run after that assignment.
	 */
	Context ctx ;
	@Override   
    public void onReceive(Context context, Intent intent) {
		ctx = context;
		Log.d("test", "started intent:" + intent.getAction());
		
		String tongzhi = Data.get(context,"tongzhi","1");
		if( tongzhi.equalsIgnoreCase("0") ){
			return;
		}
		
		if ( intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") ){
			setStartAlarm();
			return;
		}
		
		if( isTodayNotified() ){
			Log.d("test","isTodayNotified return..");
			return;
		}
		
		// The day is marked before the database is read, so if no unread question is found the day
		// still counts as notified and later alarms that day post nothing.
		Data.set(ctx, "day" + Data.getDayID(), "1");
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		int icon = R.drawable.doctor_icon_96;
		CharSequence tickerText = ctx.getResources().getText(R.string.notification);
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, tickerText, when);
		
		
		ReaderDbAdapter mDbHelper = new ReaderDbAdapter(ctx);
        mDbHelper.open();
        Map<String,String> row = mDbHelper.fetchRndArticle();
        mDbHelper.close();
		if (row.isEmpty()) // 没有未读的问答, 今天不通知
			return;
		
		CharSequence contentTitle = ctx.getResources().getText(R.string.notification);
		CharSequence contentText =  row.get("cat1") + ":" + row.get("question");
		Intent notificationIntent = new Intent( context,FamilyDoctorQAActivity.class);
		notificationIntent.setAction(Data.ACTION);
		Bundle mybundle = new Bundle();
		// The _id column must hold a decimal integer, or parseInt throws.
		mybundle.putInt("id", Integer.parseInt( row.get("_id")));
		mybundle.putString("title", row.get("question"));		
		notificationIntent.putExtras(mybundle);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, Data.getDayID(), notificationIntent, 0); // 每天一个, 不沿用前一天的 extras
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
		// Using the day ID as the notification ID means a second notify on the same day replaces
		// the entry instead of adding one.
		mNotificationManager.notify(Data.getDayID(), notification);
    }
	
	private void setStartAlarm(){
		setAlarms(ctx);
		Intent intent = new Intent(ctx,alarmreceiver.class);
		intent.setAction("start");
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 10*60 seconds puts the one-shot alarm ten minutes after boot.
		calendar.add(Calendar.SECOND, 10*60); 
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);	
		Log.d("test","setStartAlarm on start");
	}
	
	public static void setAlarms(Context ctx){
		Intent intent = new Intent(ctx,alarmreceiver.class);
		intent.setAction("repeat");
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 1, intent, 0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());	
		String shi = Data.get(ctx, "shi", Data.HOUR);
		String fen = Data.get(ctx, "fen", Data.MINUTE);
		
		Calendar c1 = Calendar.getInstance();
		int mYear = c1.get(Calendar.YEAR);
		int mMonth = c1.get(Calendar.MONTH);
		int mDay = c1.get(Calendar.DAY_OF_MONTH);
		
		// Only year, month, day, hour and minute are set, so seconds and milliseconds stay from
		// the current time; with a stored time of 08:00 and the clock at 21:30, the start falls
		// earlier today and the check below moves it to 08:00 tomorrow.
		calendar.set(mYear, mMonth, mDay, Integer.valueOf(shi), Integer.valueOf(fen));
		long startTime = calendar.getTimeInMillis();
		long oneDay = AlarmManager.INTERVAL_DAY;
		
		if( startTime < c1.getTimeInMillis() ){
			startTime += oneDay;
			Log.d("test","startTime += oneDay");
		}
		Log.d("test","startTime = oneDay");
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, startTime, oneDay, sender);
	}
	
	public static void clearNotifications(Context ctx){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		mNotificationManager.cancelAll();
	}
	
	private boolean isTodayNotified(){
		return (Data.get(ctx, "day" + Data.getDayID(), "0").equalsIgnoreCase("1"));
	}
}
