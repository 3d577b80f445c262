/*
 * Helpers shared by the tests and StartApp. loaded() prepares the database and the dataLoaded flag
 * so that the main screen opens without importing. search and pick drive the screen through its
 * widgets, and text and screen read back what it shows.
 */
package com.branolia.familyDoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 测试与启动入口共用: 在 Robolectric 主线程上等待后台导入, 读屏幕上的字
 */
class Host {
	/** 让主线程处理消息, 直到对话框关闭 (后台导入线程完成) */
	static void waitUntilDismissed(Dialog dialog) throws InterruptedException {
		// Gives up after 60 seconds, so a stuck import fails the caller's assertions instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 60000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Running the queued main-thread messages lets the dismiss posted by the import thread
			// take effect.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 数据已导入时启动主界面 (第二次启动) */
	static FamilyDoctorQAActivity loaded() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Opening the adapter creates and fills the database; setting dataLoaded to "1" then makes
		// the activity skip the first-run import.
		new ReaderDbAdapter(ctx).open().close();
		Data.set(ctx, "dataLoaded", "1");
		return Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 屏幕上看得见的字, 一行一个 */
	static String screen(View v) {
		// A hidden view adds nothing, and neither do the children of a hidden group.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = "";
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Text wins over hint. An empty field with a hint shows as [hint], and a field with
			// neither adds nothing.
			s = tv.getText().length() > 0 ? tv.getText() + "\n" : tv.getHint() != null ? "[" + tv.getHint() + "]\n" : "";
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += screen(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** 输入关键字, 点搜索, 返回列表条数 */
	static int search(FamilyDoctorQAActivity a, String keyword) {
		EditText input = (EditText) a.findViewById(R.id.searchText);
		shadowOf(a).setCurrentFocus(input);
		input.setText(keyword);
		a.findViewById(R.id.search).performClick();
		return ((ListView) a.findViewById(R.id.resultList)).getAdapter().getCount();
	}

	/** 点分类按钮, 在对话框里选第 item 项, 返回列表条数 */
	static int pick(FamilyDoctorQAActivity a, int item) {
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.searchText));
		a.findViewById(R.id.category).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return ((ListView) a.findViewById(R.id.resultList)).getAdapter().getCount();
	}
}
