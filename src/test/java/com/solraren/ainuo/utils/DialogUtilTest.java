/*
 * Checks that DialogUtil.closeDialog dismisses the ProgressDialog that showDialog returned, when
 * it is given the same activity and message.
 */
package com.solraren.ainuo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.solraren.ainuo.activityb.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	@Test
	public void closeDialogClosesTheLoadingDialog() {
		// setup() takes the activity through its lifecycle so that it can host a dialog.
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		DialogUtil util = new DialogUtil();
		ProgressDialog dialog = util.showDialog(activity, "正在加载...");
		assertTrue(dialog.isShowing());
		util.closeDialog(activity, "正在加载...");
		assertFalse(dialog.isShowing());
	}

}
