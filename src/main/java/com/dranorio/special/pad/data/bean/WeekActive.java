/*
 * Wraps a list of activity groups, created empty so callers can add to it or loop over it without
 * null checks.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

// 周活儿模块数据类。
public class WeekActive extends CommenData {
	public ArrayList<ActiveGroup> activeGroups = new ArrayList<ActiveGroup>();

}
