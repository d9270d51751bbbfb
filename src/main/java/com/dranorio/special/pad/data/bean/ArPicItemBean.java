/*
 * Item whose publish time string is parsed into a Date and a yearMonth key, so items can be
 * grouped and ordered by month.
 */
package com.dranorio.special.pad.data.bean;

import com.dranorio.special.pad.util.TimerUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 按发布时间精确到月进行分组和比较的条目
 */
public class ArPicItemBean extends BaseClassBean implements Comparable<ArPicItemBean>{

	private Date date;
	private int yearMonth;// 时间，精确到了月

	/**
	 * publishTime goes through the overriding setter so that date and yearMonth are derived; the
	 * other fields go straight to the base class.
	 */
	public ArPicItemBean(String id, String introduction, String name, String pictrueClass, String publishTime, String releaseDate, String url) {
		super.setId(id);
		super.setIntroduction(introduction);
		super.setName(name);
		super.setPictrueClass(pictrueClass);
		setPublishTime(publishTime);
		super.setReleaseDate(releaseDate);
		super.setUrl(url);
	}

	public ArPicItemBean() {
		super();
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public int getYearMonth() {
		return yearMonth;
	}
	
	public void setYearMonth(int yearMonth) {
		this.yearMonth = yearMonth;
	}
	
	@Override
	public void setPublishTime(String time) {// 将发布时间转换为真正的时间，便于做分组和对比
		super.setPublishTime(time);
		// Calendar months count from 0, hence the +1: month index 2 of year Y gives Y*100+3. If
		// the parse yields null, yearMonth keeps its previous value, which is 0 for a new item.
		date = TimerUtils.paserFromFormate(time, "yyyy-MM-dd HH:mm:ss");
		if(null != date){
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			yearMonth = year * 100 + month;
		}
	}

	@Override
	public int compareTo(ArPicItemBean another) {
		// Orders by month only, so two items in the same month compare equal whatever their day or
		// time.
		return yearMonth < another.yearMonth ? -1 : (yearMonth > another.yearMonth ? 1 : 0);
	}

}
