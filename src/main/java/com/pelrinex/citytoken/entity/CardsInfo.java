/*
 * Describes one home-page card stored in the MOBILE_CARDS table, keyed by cardId, with its
 * template, markup, style and script text. Cards sort by the numeric value of cardSort through
 * compareTo. appInfoList has no @Column and holds the card's apps in memory only.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;
import java.util.ArrayList;

/**
 * 首页卡片
 */
@Entity(table = "MOBILE_CARDS")
public class CardsInfo implements Comparable<CardsInfo> {
	/**
	 * Primary key without auto, so cardId starts null and must be set before storing.
	 */
	@Column(pk = true)
	private String cardId;
	@Column
	private String pageId = "";
	@Column
	private String cardName = "";
	@Column
	private String cardType = "";
	@Column
	private String cardSort = "";
	@Column
	private String cardTempl = "";
	@Column
	private String isAdd = "";
	@Column
	private String html = "";
	@Column
	private String css = "";
	@Column
	private String js = "";
	@Column
	private String list = "";
	private ArrayList<AppsInfo> appInfoList;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardSort(String cardSort) {
		this.cardSort = cardSort;
	}

	public void setCardTempl(String cardTempl) {
		this.cardTempl = cardTempl;
	}

	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public void setList(String list) {
		this.list = list;
	}

	public ArrayList<AppsInfo> getAppInfoList() {
		return appInfoList;
	}

	public void setAppInfoList(ArrayList<AppsInfo> appInfoList) {
		this.appInfoList = appInfoList;
	}

	@Override
	public int compareTo(CardsInfo another) {
		// Integer.compare avoids the overflow a subtraction could hit with extreme values. For
		// example, "2" against "10" compares 2 with 10, so the first card comes first, whereas a
		// string comparison would put "10" first.
		return Integer.compare(sortValue(cardSort), sortValue(another.cardSort));
	}

	private static int sortValue(String sort) {
		try {
			return Integer.parseInt(sort);
		} catch (NumberFormatException e) {
			// Empty or non-numeric sort text counts as 0, so such a card sorts after "-1" and
			// before "1".
			return 0;
		}
	}
}
