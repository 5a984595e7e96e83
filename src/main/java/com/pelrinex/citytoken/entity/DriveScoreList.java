/*
 * Groups licence point-deduction records under a title. There are no setters, so the item list is
 * created here and filled through its getter.
 */
package com.pelrinex.citytoken.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶证扣分记录分组
 */
public class DriveScoreList {
	private String title = "";
	private List<DriveScoreItem> driveScoreItems = new ArrayList<DriveScoreItem>();

	public String getTitle() {
		return title;
	}

	public List<DriveScoreItem> getDriveScoreItems() {
		return driveScoreItems;
	}
}
