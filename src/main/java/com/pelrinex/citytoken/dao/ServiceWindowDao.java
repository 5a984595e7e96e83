/*
 * Stores service-window records per user in CITYTOKEN_SERVICEWIDOW and reads them back with raw
 * SQL. Every lookup and delete is scoped by userId, and a window is identified by the pair swId
 * and userId. saveOrUpdateSW looks that pair up through getSWByID and either updates the found row
 * or inserts a new one. getSWListByMsg joins the windows with CITYTOKEN_SERVICEWINDOWMESSAGE to
 * give each window its newest message and an unread count. The read methods map cursor columns to
 * ServiceWindow setters by hand, return null when reading the cursor throws, and close the cursor
 * in finally.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.entity.ServiceWindow;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.ArrayList;
import java.util.List;

public class ServiceWindowDao {
    private BaseBusApplication ap;
    DbHelper db;

    public ServiceWindowDao(Context context) {
        this.ap = (BaseBusApplication) context.getApplicationContext();
        this.db = this.ap.db;
        this.db.checkOrCreateTable(ServiceWindow.class);
    }

    /**
     * Returns swId rather than the row id. The row id is written back onto entity, copied from the
     * existing row on update or taken from getLastInsertId after an insert.
     */
    public String saveOrUpdateSW(ServiceWindow entity) {
        ServiceWindow data = getSWByID(entity.getSwId(), entity.getUserId());
        if (data != null) {
            entity.setId(data.getId());
            this.db.update(entity);
        } else {
            entity.setId(null);
            this.db.save(entity);
            entity.setId(this.db.getLastInsertId("CITYTOKEN_SERVICEWIDOW"));
        }
        return entity.getSwId();
    }

    /**
     * Gives the first row matching both swId and userId, or null when none matches or when reading
     * the cursor throws.
     */
    public ServiceWindow getSWByID(String swId, String userId) {
        ServiceWindow entity = null;
        List<ServiceWindow> list = null;
        String checkSql = "SELECT *  FROM  CITYTOKEN_SERVICEWIDOW  WHERE 1=1 and userId=? and swId = ? ";
        // The argument array is userId then swId because placeholders bind in order and the SQL
        // names userId first.
        Cursor cursor = this.db.getDb().rawQuery(checkSql, new String[]{userId, swId});
        try {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                entity = new ServiceWindow();
                entity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                entity.setSwId(cursor.getString(cursor.getColumnIndex("swId")));
                entity.setFwcName(cursor.getString(cursor.getColumnIndex("fwcName")));
                entity.setPingyin(cursor.getString(cursor.getColumnIndex("pingyin")));
                entity.setFwcType(cursor.getString(cursor.getColumnIndex("fwcType")));
                entity.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                entity.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                entity.setLinkmanEmail(cursor.getString(cursor.getColumnIndex("linkmanEmail")));
                entity.setServiceTel(cursor.getString(cursor.getColumnIndex("serviceTel")));
                entity.setServiceQq(cursor.getString(cursor.getColumnIndex("serviceQq")));
                entity.setTopFlag(cursor.getString(cursor.getColumnIndex("topFlag")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                list.add(entity);
            }
            // Each loop pass overwrites entity, so after the loop it holds the last row; this
            // resets it to the first. With no rows entity stays null.
            if (list.size() > 0) {
                entity = list.get(0);
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("fw", "sqlliteException==>" + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lists every window of one user. Gives an empty list when the user has none and null when
     * reading the cursor throws.
     */
    public List<ServiceWindow> getSWList(String userId) {
        List<ServiceWindow> list = null;
        String sql = "SELECT *  FROM  CITYTOKEN_SERVICEWIDOW  WHERE 1=1 and userId=? ";
        Cursor cursor = this.db.getDb().rawQuery(sql, new String[]{userId});
        try {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                ServiceWindow entity = new ServiceWindow();
                entity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                entity.setSwId(cursor.getString(cursor.getColumnIndex("swId")));
                entity.setFwcName(cursor.getString(cursor.getColumnIndex("fwcName")));
                entity.setPingyin(cursor.getString(cursor.getColumnIndex("pingyin")));
                entity.setFwcType(cursor.getString(cursor.getColumnIndex("fwcType")));
                entity.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                entity.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                entity.setLinkmanEmail(cursor.getString(cursor.getColumnIndex("linkmanEmail")));
                entity.setServiceTel(cursor.getString(cursor.getColumnIndex("serviceTel")));
                entity.setServiceQq(cursor.getString(cursor.getColumnIndex("serviceQq")));
                entity.setTopFlag(cursor.getString(cursor.getColumnIndex("topFlag")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("fw", "sqlliteException==>" + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<ServiceWindow> getSWListByMsg(String userId) {
        List<ServiceWindow> list = null;
        // The subquery sorts messages newest first. The join pairs each message with its window,
        // GROUP BY folds them to one row per swId, and max(datetime(pushTime)) picks the newest
        // time, which in SQLite also selects the row that supplies the bare title column. The
        // correlated subquery counts that window's messages whose readFlag is '0'. Rows with a
        // higher topFlag come first, then the newest push time. Testing fwc.userId in WHERE drops
        // messages that have no matching window, and windows without messages never appear.
        String sql = "SELECT fwc.*,msg.title,max(datetime(msg.pushTime)) as pushTime  ,(select count(1) from CITYTOKEN_SERVICEWINDOWMESSAGE  where fwcId=fwc.swId and readFlag='0' and userId=?) as unReadNum  FROM (select * from CITYTOKEN_SERVICEWINDOWMESSAGE order by datetime(pushTime) desc) as msg LEFT JOIN CITYTOKEN_SERVICEWIDOW as fwc on  msg.fwcId=fwc.swId  WHERE 1=1 and fwc.userId=? and msg.userId=? GROUP BY fwc.swId  ORDER BY fwc.topFlag Desc , datetime(msg.pushTime) DESC";
        // The three copies of userId bind, in order, the unread-count subquery, fwc.userId and
        // msg.userId.
        Cursor cursor = this.db.getDb().rawQuery(sql, new String[]{userId, userId, userId});
        try {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                ServiceWindow entity = new ServiceWindow();
                entity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                entity.setSwId(cursor.getString(cursor.getColumnIndex("swId")));
                entity.setFwcName(cursor.getString(cursor.getColumnIndex("fwcName")));
                entity.setPingyin(cursor.getString(cursor.getColumnIndex("pingyin")));
                entity.setFwcType(cursor.getString(cursor.getColumnIndex("fwcType")));
                entity.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
                entity.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                entity.setLinkmanEmail(cursor.getString(cursor.getColumnIndex("linkmanEmail")));
                entity.setServiceTel(cursor.getString(cursor.getColumnIndex("serviceTel")));
                entity.setServiceQq(cursor.getString(cursor.getColumnIndex("serviceQq")));
                entity.setTopFlag(cursor.getString(cursor.getColumnIndex("topFlag")));
                entity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                // title, pushTime and unReadNum come from the join; the count is read as text, so
                // a count of 3 arrives as "3".
                entity.setMsgTitle(cursor.getString(cursor.getColumnIndex("title")));
                entity.setMsgPushTime(cursor.getString(cursor.getColumnIndex("pushTime")));
                entity.setUnReadNum(cursor.getString(cursor.getColumnIndex("unReadNum")));
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("fw", "sqlliteException==>" + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false only if execSQL throws; a swId with no matching row still gives true.
     */
    public boolean deleteSWByID(String swId, String userId) {
        try {
            this.db.getDb().execSQL("delete from CITYTOKEN_SERVICEWIDOW where swId =?  and userId =?", new Object[]{swId, userId});
            return Boolean.valueOf(true).booleanValue();
        } catch (Exception e) {
            return Boolean.valueOf(false).booleanValue();
        }
    }

    /**
     * Removes all windows of one user; rows in the message table are left in place.
     */
    public boolean deleteSWByUserId(String userId) {
        try {
            this.db.getDb().execSQL("delete from CITYTOKEN_SERVICEWIDOW where 1=1 and userId =?", new Object[]{userId});
            return Boolean.valueOf(true).booleanValue();
        } catch (Exception e) {
            return Boolean.valueOf(false).booleanValue();
        }
    }

    public void deleteAllData() {
        try {
            // Drops the table itself rather than its rows and swallows any error, such as the
            // table being gone already. The next construction of this class runs
            // checkOrCreateTable again.
            this.db.getDb().execSQL("DROP TABLE CITYTOKEN_SERVICEWIDOW");
        } catch (Exception e) {
        }
    }
}
