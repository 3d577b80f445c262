/*
 * Checks that zCopyOfFamilyDoctorQAActivity builds data.db on a fresh install: its dialog closes
 * after the import, dataLoaded becomes "1" and six articles are stored. A second start must show
 * no new dialog, so the count of shown dialogs stays at one.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class zCopyOfFamilyDoctorQAActivityTest {
	@Test
	public void buildsDatabaseOnFreshInstallThenOpensIt() throws Exception {
		zCopyOfFamilyDoctorQAActivity a = Robolectric.buildActivity(zCopyOfFamilyDoctorQAActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.waitUntilDismissed(dialog);
		assertEquals(false, dialog.isShowing());
		assertEquals("1", Data.get(a, "dataLoaded", "0"));
		assertEquals(6, new ReaderDbAdapter(a).open().getArticleNum());

		Robolectric.buildActivity(zCopyOfFamilyDoctorQAActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
