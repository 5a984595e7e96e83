/*
 * Persists card records in MOBILE_CARD through the application's shared DbHelper, keyed by cardId.
 * Reads pass where clauses to the helper, each sorted by cardSort and mostly filtered on pageId,
 * isAdd and isUserConfigure. Writes save or update a whole card, delete one, or flip isAdd with
 * raw SQL.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.dao;

import android.content.Context;
import android.database.Cursor;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;
import com.iflytek.mobileXCorebusiness.businessFramework.domain.CardInfo;

import java.util.List;

public class CardDao {
	private BaseBusApplication application;
	DbHelper db;

	public CardDao(Context context) {
		application = (BaseBusApplication) context.getApplicationContext();
		db = application.db;
		db.checkOrCreateTable(CardInfo.class);
	}

	public String saveOrUpdateCard(CardInfo card) {
		// The lookup by cardId decides update versus insert; the returned id is the caller's own
		// cardId.
		CardInfo existing = getCardByID(card.getCardId());
		if (existing != null) {
			db.update(card);
		} else {
			db.save(card);
		}
		return card.getCardId();
	}

	public CardInfo getCardByID(String id) {
		return db.queryFrist(CardInfo.class, ":cardId = ?", id);
	}
	/**
	 * 获取所有可设置的首页卡片
	 */
	@SuppressWarnings("unchecked")
	public List<CardInfo> getCardList() {
		String sql = "1=1  order by cardSort ";
		return db.queryList(CardInfo.class, sql);
	}
	/**
	 * 获取已添加的的首页卡片
	 */
	@SuppressWarnings("unchecked")
	public List<CardInfo> getHomeCardList(String isAdd) {
		// isAdd is bound to the placeholder, while page '1' is fixed in the SQL text.
		String sql = "1=1  and isAdd = ? and pageId='1' order by cardSort ";
		return db.queryList(CardInfo.class, sql, isAdd);
	}
	
	/**
	 * 根据页面ID获取卡片
	 */
	@SuppressWarnings("unchecked")
	public List<CardInfo> getCardByPage(String pageId) {
		String sql = "1=1  and pageId = ?  order by cardSort ";
		return db.queryList(CardInfo.class, sql, pageId);
	}
	
	/**
	 * 获取已添加的首页的个性化卡片
	 */
	@SuppressWarnings("unchecked")
	public List<CardInfo> getHomeCardList2() {
		String sql =" pageId='1'"+"and isUserConfigure ='"+1+"'"+" and isAdd = '"+1+"'"+" order by cardSort ";
		return db.queryList(CardInfo.class, sql);
	}
	



	
	/**
	 * 获取可应用卡片
	 */
	@SuppressWarnings("unchecked")
	public List<CardInfo> getCardList(String isAdd) {
		String sql = "1=1 and cardType ='0' and isAdd = ? order by cardSort ";
		return db.queryList(CardInfo.class, sql, isAdd);
	}
	
	public List<CardInfo> getCardList(String isAdd,String index) {
		String sql = "1=1 and pageId = ? and isUserConfigure ='"+1+"' and isAdd = ? order by cardSort ";
		// Bind order is index then isAdd, matching pageId = ? before isAdd = ?, which is the
		// reverse of the parameter order.
		return db.queryList(CardInfo.class, sql, index, isAdd);
	}
	
	public boolean deleteCardByID(String id) {
		Boolean deleted = false;
		try {
			// Returns true when no exception is thrown, whether or not a row matched.
			db.getDb().execSQL("delete from MOBILE_CARD where cardId = ?", new Object[] { id });
			deleted = true;
		} catch (Exception e) {
			return deleted;
		}
		return deleted;
	}
	
	public boolean updataCardByID() {
		Boolean updated = false;
		try {
			// Clears isAdd to '0' on every user-configurable card of page '1'; the one-argument
			// overload sets it back to '1' for a single cardId.
			db.getDb().execSQL("UPDATE MOBILE_CARD SET isAdd='"+0+"' where  "
					+ " pageId ='"+1+"' and isUserConfigure ='"+1+"' ");
			updated = true;
		} catch (Exception e) {
			return updated;
		}
		return updated;
	}
	
	public boolean updataCardByID(String id) {
		Boolean updated = false;
		try {
			db.getDb().execSQL("UPDATE MOBILE_CARD SET isAdd='"+1+"' where cardId = ?", new Object[] { id });
			updated = true;
		} catch (Exception e) {
			return updated;
		}
		return updated;
	}

	
	public int countNum() {
		// count stays 0 if the cursor yields no row, and the cursor is closed before returning.
		Cursor c = db.getDb().rawQuery("select count(*) from MOBILE_CARD ", null);
		Integer count = 0;
		if (c.moveToNext()) {
		    count = c.getInt(0);//获取第一列的值,第一列的索引从0开始  
		}
		c.close();
		return count;
	}
	
}
