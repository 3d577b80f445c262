package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorQAActivityTest {

	@Test
	public void firstRunImportsAssetsAndLaterRunsCountThem() throws Exception {
		FamilyDoctorQAActivity a = Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.first_run), shadowOf(dialog).getTitle());
		Host.waitUntilDismissed(dialog);
		assertFalse(dialog.isShowing());
		assertEquals(a.getString(R.string.first_run_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("1", Data.get(a, "dataLoaded", "0"));
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		FamilyDoctorQAActivity again = Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
		assertEquals(a.getString(R.string.do_s1) + 6 + a.getString(R.string.do_s2), Host.text(again, R.id.statsText));
	}
}
