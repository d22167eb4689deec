/*
 * Finds the Sunday just before the current Monday-based week.
 */
package com.solraren.ainuo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日历工具(一周从星期一开始)
 */
public class CalendarUtil {

	/**
	 * 上一周的星期天，yyyy-MM-dd
	 */
	public String getPreviousWeekSunday() {
		Calendar calendar = Calendar.getInstance();
		// 距本周一的天数，再往前一天就是上周日
		int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DATE, -daysFromMonday - 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

}
