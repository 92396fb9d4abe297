/*
 * KcDialActivity implements this to show or hide its keypad when its tab is tapped again.
 */
package com.brasanix.view;

import android.view.View;

/** A tab's content told that its tab was tapped again. */
public interface IKcOnTabReselectListener {

	void onTabReselect(View tabView);
}
