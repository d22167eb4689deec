/*
 * GridView that measures to the height of all its rows, so it never scrolls on its own.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 列表行中的图片网格：按全部内容的高度测量，不单独滚动
 */
public class LDGridView extends GridView {

	public LDGridView(Context context) {
		super(context);
	}

	public LDGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size the spec's 30 size bits can hold,
		// makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
