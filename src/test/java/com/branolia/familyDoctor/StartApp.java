/*
 * Starts the main screen twice under Robolectric and prints what it shows. On the first run it
 * prints the import dialog's title, waits for the dialog to close and prints the toast; each run
 * then prints the visible text of the window. The second run finds the data already imported.
 */
package com.branolia.familyDoctor;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 应用的启动入口, 不是测试 (普通测试不运行它): mvn -q test -Dtest=StartApp
 * 在 Robolectric 中启动 FamilyDoctorQAActivity 两次, 打印主界面。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		for (int run = 1; run <= 2; run++) {
			FamilyDoctorQAActivity a = Robolectric.buildActivity(FamilyDoctorQAActivity.class).setup().get();
			System.out.println("== 第 " + run + " 次启动 ==");
			// Only the first run looks for a dialog, because a second lookup would find the first
			// run's dialog again.
			Dialog d = run == 1 ? ShadowDialog.getLatestDialog() : null;
			if (d != null) {
				System.out.println("(对话框) " + Shadows.shadowOf(d).getTitle());
				Host.waitUntilDismissed(d);
				System.out.println("(提示) " + ShadowToast.getTextOfLatestToast());
			}
			System.out.print(Host.screen(a.getWindow().getDecorView()));
		}
	}
}
