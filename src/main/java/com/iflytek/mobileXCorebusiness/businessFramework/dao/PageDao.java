/*
 * Persists page records in MOBILE_PAGE through the application's shared DbHelper. It follows the
 * same pattern as the other DAOs: a table check in the constructor, lookup-then-update-or-insert
 * saves, and raw SQL delete and count.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.dao;

import android.content.Context;
import android.database.Cursor;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;
import com.iflytek.mobileXCorebusiness.businessFramework.domain.PageInfo;

import java.util.List;

public class PageDao {
	private BaseBusApplication application;
	DbHelper db;

	public PageDao(Context context) {
		application = (BaseBusApplication) context.getApplicationContext();
		db = application.db;
		db.checkOrCreateTable(PageInfo.class);
	}

	public String saveOrUpdatePage(PageInfo page) {
		// Existence is checked by passing getPageId() to getPageByID, which matches it against the
		// id column.
		PageInfo existing = getPageByID(page.getPageId());
		if (existing != null) {
			db.update(page);
		} else {
			db.save(page);
		}
		return page.getPageId();
	}

	public PageInfo getPageByID(String id) {
		return db.queryFrist(PageInfo.class, ":id = ?", id);
	}

	@SuppressWarnings("unchecked")
	public List<PageInfo> getPageList() {
		// Returns all pages with no filter; 1=1 only carries the order by ort clause.
		return db.queryList(PageInfo.class, "1=1 order by ort");
	}

	public boolean deletePageByID(String id) {
		Boolean deleted = false;
		try {
			// true means execSQL did not throw, not that a row was removed.
			db.getDb().execSQL("delete from MOBILE_PAGE where id = ?", new Object[] { id });
			deleted = true;
		} catch (Exception e) {
			return deleted;
		}
		return deleted;
	}

	public int countNum() {
		Cursor c = db.getDb().rawQuery("select count(*) from MOBILE_PAGE ", null);
		Integer count = 0;
		if (c.moveToNext()) {
		    count = c.getInt(0);//获取第一列的值,第一列的索引从0开始  
		}
		c.close();
		return count;
	}
}
