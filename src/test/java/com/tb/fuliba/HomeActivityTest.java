/*
 * Robolectric test that the home screen's first two tab buttons show 精选 and 段子, with 精选 selected
 * on start.
 */
package com.tb.fuliba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void showsTabButtonsWithFirstSelected() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Button featured = home.findViewById(R.id.nh_btn);
		assertEquals("精选", featured.getText().toString());
		assertTrue(featured.isSelected());
		assertEquals("段子", ((Button) home.findViewById(R.id.dz_btn)).getText().toString());
	}
}
