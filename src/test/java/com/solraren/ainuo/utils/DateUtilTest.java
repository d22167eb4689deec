/*
 * Checks that computing the first weekday of month 2 of 2000 does not change what getYear and
 * getCurrentMonthDays report: both must still match today's calendar.
 */
package com.solraren.ainuo.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void aMonthsFirstWeekdayLeavesTheCurrentYearAndMonthAlone() {
		Calendar now = Calendar.getInstance();
		DateUtil.getWeekDayFromDate(2000, 2);
		assertEquals(now.get(Calendar.YEAR), DateUtil.getYear());
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), DateUtil.getCurrentMonthDays());
	}

}
