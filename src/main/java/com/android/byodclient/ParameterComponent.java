/*
 * Holds an application list with a separate count; appCountPlus and setAppCount change the count
 * without looking at the list, so the two can differ.
 */
package com.android.byodclient;

import com.android.byodclient.entry.COVirtualAppEntry;

import java.util.ArrayList;

public class ParameterComponent {

	private ArrayList<COVirtualAppEntry> appList;// 应用列表数据
	private int appCount = 0; // 应用个数

	public ParameterComponent() {

	}

	public void appCountPlus() {
		appCount++;
	}

	public ArrayList<COVirtualAppEntry> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<COVirtualAppEntry> appList) {
		this.appList = appList;
	}

	public int getAppCount() {
		return appCount;
	}

	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}

}
