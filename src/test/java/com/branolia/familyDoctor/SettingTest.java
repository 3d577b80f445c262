/*
 * Robolectric test of the Setting screen. The screen opens with every category ticked, two
 * checkboxes per row; the test clears one category and notifications, sets 08:05 and saves. It
 * then checks the stored strings, that the screen finishes, that the alarm fires at the chosen
 * time, and that reopening restores the choices.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Returns the checkbox at column col of table row row in checkList. With three categories, row
	 * 0 holds 内科 and 儿科 and row 1 holds 皮肤科.
	 */
	private static CheckBox box(Setting s, int row, int col) {
		TableLayout list = (TableLayout) s.findViewById(R.id.checkList);
		return (CheckBox) ((TableRow) list.getChildAt(row)).getChildAt(col);
	}

	@Test
	public void saveStoresChoicesRearmsAlarmAndCloses() {
		Host.loaded();
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(2, ((TableLayout) s.findViewById(R.id.checkList)).getChildCount());
		assertEquals("儿科", box(s, 0, 1).getText().toString());
		assertTrue(box(s, 0, 0).isChecked() && box(s, 0, 1).isChecked() && box(s, 1, 0).isChecked());

		box(s, 0, 1).setChecked(false);
		((CheckBox) s.findViewById(R.id.tongzhi)).setChecked(false);
		TimePicker time = (TimePicker) s.findViewById(R.id.shijian);
		time.setCurrentHour(8);
		time.setCurrentMinute(5);
		s.findViewById(R.id.save).performClick();

		// Settings are stored as strings: "0" for notifications off, and the hour and minute
		// without zero padding.
		assertEquals("0", Data.get(s, "tongzhi", ""));
		assertEquals("8", Data.get(s, "shi", ""));
		assertEquals("5", Data.get(s, "fen", ""));
		// Each saved category is preceded by a comma, so unchecking 儿科 leaves ",内科,皮肤科".
		assertEquals(",内科,皮肤科", Data.get(s, "cats", ""));
		assertTrue(s.isFinishing());
		AlarmManager am = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
		// After saving, exactly one alarm is scheduled, and it triggers at the chosen hour and
		// minute in the default time zone.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));

		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(box(again, 0, 0).isChecked() && box(again, 1, 0).isChecked());
		assertFalse(box(again, 0, 1).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.tongzhi)).isChecked());
	}
}
