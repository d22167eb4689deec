/*
 * Declares a support-library Fragment whose only member, refresh, does nothing.
 */
package com.solraren.ainuo.activityb.activity;

import android.support.v4.app.Fragment;

public class LDContactlistFragment extends Fragment{

	public void refresh() {
	}

}
