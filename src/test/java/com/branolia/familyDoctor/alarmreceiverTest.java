/*
 * Robolectric tests of alarmreceiver and the article picks behind its notifications. The daily
 * alarm posts one notification for an unread article, each day's notification opens its own
 * article, and nothing is posted when notifications are off or all six articles are read. Random
 * picks keep to the chosen categories, and boot schedules both the daily alarm and a start alarm.
 * setUp opens ReaderDbAdapter on the application context before each test.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class alarmreceiverTest {
	private Application ctx = RuntimeEnvironment.getApplication();
	private ReaderDbAdapter db;
	private NotificationManager nm;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		db = new ReaderDbAdapter(ctx).open();
		nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	/** 每日闹铃响起, 广播由系统送到 alarmreceiver */
	private List<Notification> fireDailyAlarm() {
		// setAlarms schedules the daily alarm and firing delivers its broadcast. Idling the main
		// looper lets the receiver run before the notifications are read.
		alarmreceiver.setAlarms(ctx);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void dailyAlarmNotifiesAnUnreadArticleOnceADay() {
		List<Notification> posted = fireDailyAlarm();
		assertEquals(1, posted.size());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(FamilyDoctorQAActivity.class.getName(), tap.getComponent().getClassName());
		Map<String, String> row = db.fetchArticle(tap.getIntExtra("id", 0));
		assertEquals(row.get("question"), tap.getStringExtra("title"));
		assertEquals(row.get("cat1") + ":" + row.get("question"), shadowOf(posted.get(0)).getContentText());

		nm.cancelAll();
		// With the first notification cleared, a second firing on the same day posts nothing, so
		// at most one notification is posted per day.
		assertEquals(0, fireDailyAlarm().size());
	}

	/** 前一天的通知还在时, 今天的通知点开的是它自己那一条 (换时区跨到第二天) */
	@Test
	public void eachDaysNotificationOpensItsOwnArticle() {
		TimeZone home = TimeZone.getDefault();
		try {
			// Etc/GMT+12 is twelve hours behind UTC and Pacific/Kiritimati fourteen hours ahead,
			// so switching between them moves the local date forward a day without waiting.
			TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
			Intent first = shadowOf(fireDailyAlarm().get(0).contentIntent).getSavedIntent();
			// Marking the first article read forces the next day's pick to be a different article.
			db.updateArticleRead("" + first.getIntExtra("id", 0), "1");
			TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
			List<Notification> posted = fireDailyAlarm();
			// The earlier notification is still showing, so there are two, and each must still
			// carry its own id and text.
			assertEquals(2, posted.size());
			for (Notification n : posted) {
				Map<String, String> row = db.fetchArticle(shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0));
				assertEquals(row.get("cat1") + ":" + row.get("question"), shadowOf(n).getContentText());
			}
		} finally {
			TimeZone.setDefault(home);
		}
	}

	@Test
	public void notifyOffOrAllReadPostsNothing() {
		Data.set(ctx, "tongzhi", "0");
		assertEquals(0, fireDailyAlarm().size());
		Data.set(ctx, "tongzhi", "1");
		// Ids 1 to 6 cover every article, so none is left unread.
		for (int id = 1; id <= 6; id++)
			db.updateArticleRead("" + id, "1");
		assertEquals(0, fireDailyAlarm().size());
	}

	@Test
	public void randomArticleIsUnreadAndInChosenCategories() {
		// With 3, 4 and 5 marked read, article 6 must be the only unread article in 儿科 or 皮肤科.
		// Twenty draws make a lucky random match unlikely.
		Data.set(ctx, "cats", ",儿科,皮肤科");
		db.updateArticleRead("3", "1");
		db.updateArticleRead("4", "1");
		db.updateArticleRead("5", "1");
		for (int i = 0; i < 20; i++)
			assertEquals("6", db.fetchRndArticle().get("_id"));
	}

	@Test
	public void bootReArmsDailyAlarmAndSetsStartAlarm() {
		long now = System.currentTimeMillis();
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// The start alarm is the one with a zero repeat interval; the other is the daily alarm.
		ScheduledAlarm start = set.get(0).getIntervalMs() == 0 ? set.get(0) : set.get(1);
		ScheduledAlarm daily = set.get(0) == start ? set.get(1) : set.get(0);
		// 86400000 ms is 24 hours. The start alarm must be due about 600000 ms (10 minutes) after
		// boot, within one minute.
		assertEquals(86400000, daily.getIntervalMs());
		assertTrue(Math.abs(start.getTriggerAtMs() - now - 600000) < 60000);
	}
}
