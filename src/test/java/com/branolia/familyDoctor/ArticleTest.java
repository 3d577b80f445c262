/*
 * Robolectric tests of the Article screen, each reached through the main list. open() prepares
 * imported data through Host, searches, clicks the first row and builds Article from the intent
 * that the click started. The tests check the shown texts, the ad slot, the read and favourite
 * filters, the share chooser and the saved font size.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.domob.android.ads.DomobAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	/**
	 * Kept so that a test can return to the main screen and re-filter after acting on the article.
	 */
	private FamilyDoctorQAActivity main;

	/** 主界面搜索关键字, 点第一行, 打开 Article */
	private Article open(String keyword) {
		main = Host.loaded();
		Host.search(main, keyword);
		ListView list = (ListView) main.findViewById(R.id.resultList);
		// performItemClick needs a row view, so getView builds the first row and the click fires
		// as a tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// In Robolectric the click only records the intent; it is taken here and used to build the
		// Article.
		Intent i = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Article.class, i).setup().get();
	}

	@Test
	public void articleShowsQuestionAndAnswerAndIsMarkedRead() {
		Article a = open("头痛");
		assertEquals("经常头痛是怎么回事？", Host.text(a, R.id.question));
		assertEquals("最近一个月经常头痛，下午更明显。", Host.text(a, R.id.question_detail));
		assertEquals(a.getString(R.string.doc_answer), Host.text(a, R.id.answerTitle));
		assertEquals("     头痛的原因很多，常见的是紧张性头痛和偏头痛。\n建议规律作息，避免熬夜。\n如果头痛加重或伴有呕吐，请及时就医。",
				Host.text(a, R.id.answer));
		assertTrue(((LinearLayout) a.findViewById(R.id.AD)).getChildAt(0) instanceof DomobAdView);
		// Dialog item 2 is the read filter, so its one row shows that opening the article marked
		// it read.
		assertEquals(1, Host.pick(main, 2));
	}

	@Test
	public void favButtonTogglesAndFavouritesFilterListsIt() {
		Article a = open("湿疹");
		TextView fav = (TextView) a.findViewById(R.id.favBtn);
		assertEquals(a.getString(R.string.to_fav), fav.getText().toString());
		fav.performClick();
		assertEquals(a.getString(R.string.faved), fav.getText().toString());
		// Item 1 is the favourites filter: one row after the first click and none after the
		// second.
		assertEquals(1, Host.pick(main, 1));
		fav.performClick();
		assertEquals(a.getString(R.string.to_fav), fav.getText().toString());
		assertEquals(0, Host.pick(main, 1));
	}

	@Test
	public void shareSendsQuestionAndAnswerThroughChooser() {
		Article a = open("头痛");
		a.findViewById(R.id.shareBtn).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("经常头痛是怎么回事？"));
		assertTrue(text.contains("建议规律作息，避免熬夜。"));
	}

	@Test
	public void zoomChangesFontSizeAndNextArticleKeepsIt() {
		Article a = open("头痛");
		ZoomControls zoom = (ZoomControls) a.findViewById(R.id.zoomControls1);
		// Two clicks on the second button and one on the first leave the size at 16. It is also
		// stored as the string "16" under fontSize and applied to the next article opened.
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(1).performClick();
		zoom.getChildAt(0).performClick();
		assertEquals(16f, ((TextView) a.findViewById(R.id.answer)).getTextSize(), 0.01);
		assertEquals(16f, ((TextView) a.findViewById(R.id.question_detail)).getTextSize(), 0.01);
		assertEquals("16", Data.get(a, "fontSize", ""));
		Article next = open("湿疹");
		assertEquals(16f, ((TextView) next.findViewById(R.id.answer)).getTextSize(), 0.01);
	}
}
