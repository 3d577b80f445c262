/*
 * Checks that Data.F and Data.J convert Chinese between Simplified and Traditional script in both
 * directions, while Latin letters, digits and spaces pass through unchanged.
 */
package com.branolia.familyDoctor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Test
	public void convertsBetweenSimplifiedAndTraditionalKeepingOtherText() {
		assertEquals("醫生說頭痛 abc 123", Data.F("医生说头痛 abc 123"));
		assertEquals("医生说头痛 abc 123", Data.J("醫生說頭痛 abc 123"));
	}
}
