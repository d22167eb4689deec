/*
 * Static date helpers. Year and month come from one Calendar created at class load, month lengths
 * come from a leap-adjusted table, and yyyy-MM-dd strings are parsed to get a weekday or a day
 * difference.
 */
package com.solraren.ainuo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * None of these methods resets c, so getYear and getMonth report the load moment, with a
	 * zero-based month.
	 */
	public static Calendar c = Calendar.getInstance();
	private int weeks = 0;	
	
	public static int getYear(){
		return c.get(Calendar.YEAR);		
	}
	
	public static int getMonth(){
		return c.get(Calendar.MONTH);		
	}
	
	//获得上一个星期天
    public static String getPerviousWeekSunday(){
		return new CalendarUtil().getPreviousWeekSunday();
	}
	
	public static int getCurrentMonthDays(){
		 int month = getMonth();
		 int year = getYear();		 
		 return getMonthDays(year, month);
	}
	
	/**
	 * 获取某月的天数
	 */
	public static int getMonthDays(int year, int month) {
		int[] monDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// 若能被4整除且不能被100整除，或者能被400整除，则该年为闰年
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			monDays[1]++;
		}
		// month is a zero-based index, so 1 gives February, which has 29 days in a leap year.
		// Values outside 0 to 11 throw ArrayIndexOutOfBoundsException.
		return monDays[month];
	}
	
	//根据某天查询其星期几
	public static int getWeekDayFromDate(int mShowYear, int mShowMonth) {
       int day =1;
       Calendar c = Calendar.getInstance();// 自己的日历，共用的c仍是今天
       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
       try {
        c.setTime(format.parse(mShowYear + "-" + mShowMonth+"-"+day));
       } catch (ParseException e) {	
        e.printStackTrace();
       }
       // The month here is parsed 1-based. The result is Calendar's Sunday-first number plus one,
       // so Sunday gives 2 and Saturday gives 8.
       return c.get(Calendar.DAY_OF_WEEK)+1;
    }

	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		String result = "";
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// The result is the whole days of sj1 minus sj2, truncated: nine days later gives "9"
			// and nine days earlier gives "-9". A parse failure returns "".
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			return result;
		}
		result += day;
		return result;
	}
}
