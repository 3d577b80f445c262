/*
 * Robolectric tests of the main screen: the first-run import with its dialog, toast, flag and
 * alarm; keyword search in either script; the category dialog; the options menu; and a
 * notification tap that opens its article. All tests but the first start from Host.loaded(), so
 * the six imported articles are already present.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorQAActivityTest {

	@Test
	public void firstRunImportsAssetsAndLaterRunsCountThem() throws Exception {
		// With no dataLoaded flag set, startup shows the first-run dialog while the import runs in
		// the background.
		FamilyDoctorQAActivity a = Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.first_run), shadowOf(dialog).getTitle());
		// The dialog is dismissed through a message on the main looper, so the test waits here
		// before checking the toast and the flag.
		Host.waitUntilDismissed(dialog);
		assertFalse(dialog.isShowing());
		assertEquals(a.getString(R.string.first_run_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("1", Data.get(a, "dataLoaded", "0"));
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		FamilyDoctorQAActivity again = Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
		// A second start skips the import and shows the stored article count, 6, between the two
		// string halves.
		assertEquals(a.getString(R.string.do_s1) + 6 + a.getString(R.string.do_s2), Host.text(again, R.id.statsText));
	}

	@Test
	public void searchFindsSimplifiedAndTraditionalKeywords() {
		FamilyDoctorQAActivity a = Host.loaded();
		assertEquals(1, Host.search(a, "头痛"));
		ListView list = (ListView) a.findViewById(R.id.resultList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("内科", ((TextView) row.findViewById(R.id.cat)).getText().toString());
		assertEquals("经常头痛是怎么回事？", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(a.getString(R.string.result_s1) + " 1 " + a.getString(R.string.result_s2), Host.text(a, R.id.resultNum));

		// The Traditional keyword 醫生 still finds two articles, so search matches across scripts.
		// An empty keyword lists all six, and an unmatched one shows the stats panel with the
		// no-result text.
		assertEquals(2, Host.search(a, "醫生"));
		assertEquals(6, Host.search(a, ""));
		assertEquals(0, Host.search(a, "骨折"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.stats).getVisibility());
		assertEquals(a.getString(R.string.no_result), Host.text(a, R.id.statsText));
	}

	@Test
	public void categoryDialogListsFiltersAndSearchesWithinPick() {
		FamilyDoctorQAActivity a = Host.loaded();
		// Item 4 is 儿科, coming after all, favourites, read and 内科. It filters to two articles and
		// becomes the button's label.
		assertEquals(2, Host.pick(a, 4));
		assertEquals("儿科", Host.text(a, R.id.category));
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		// The first three entries are fixed filters; the category names from the data follow them.
		String[] expected = { a.getString(R.string.all_cat), a.getString(R.string.fav_cat), a.getString(R.string.read_cat), "内科", "儿科", "皮肤科" };
		assertEquals(expected.length, items.getCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], items.getItem(i));
	}

	@Test
	public void optionsMenuOpensMarketPagesAndSettings() {
		FamilyDoctorQAActivity a = Host.loaded();
		Menu menu = new RoboMenu(a);
		// onPrepareOptionsMenu is called directly to fill an empty RoboMenu. It must add four
		// items: three that open market links and a fourth that opens Setting.
		a.onPrepareOptionsMenu(menu);
		assertEquals(4, menu.size());
		String[] market = { "market://details?id=com.branolia.familyDoctor",
				"market://details?id=" + a.getString(R.string.other_package), "market://search?q=exampledev+developer" };
		for (int i = 0; i < market.length; i++) {
			a.onMenuItemSelected(0, menu.getItem(i));
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(market[i], view.getDataString());
		}
		a.onMenuItemSelected(0, menu.getItem(3));
		assertEquals(Setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationTapOpensItsArticle() {
		Context ctx = Host.loaded();
		// Calling onReceive directly with action "repeat" posts a notification; its pending intent
		// holds the tap intent with the article id and title.
		new alarmreceiver().onReceive(ctx, new Intent("repeat"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

		// Started with that intent, the main screen at once starts Article, which is then built
		// from the recorded intent.
		FamilyDoctorQAActivity a = Robolectric.buildActivity(FamilyDoctorQAActivity.class, tap).setup().get();
		Intent open = shadowOf(a).getNextStartedActivity();
		Article article = Robolectric.buildActivity(Article.class, open).setup().get();
		assertEquals(tap.getStringExtra("title"), Host.text(article, R.id.question));
		// Opening the article through the notification stores read as "1" for that id.
		assertEquals("1", new ReaderDbAdapter(ctx).open().fetchArticle(tap.getIntExtra("id", 0)).get("read"));
	}
}
