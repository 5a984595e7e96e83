/*
 * Stores pushed service-window messages per user in CITYTOKEN_SERVICEWINDOWMESSAGE. A message is
 * identified by msgId together with userId. saveOrUpdateSWM looks that pair up through getSWMByID
 * and then updates or inserts. getSWMsgList pages through messages joined with their windows,
 * newest first. updataMsgReaded sets readFlag to '1', which removes those messages from the unread
 * count that ServiceWindowDao.getSWListByMsg computes.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.entity.ServiceWindowMessage;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.ArrayList;
import java.util.List;

public class ServiceWindowMessageDao {
    private BaseBusApplication ap;
    DbHelper db;

    public ServiceWindowMessageDao(Context context) {
        this.ap = (BaseBusApplication) context.getApplicationContext();
        this.db = this.ap.db;
        this.db.checkOrCreateTable(ServiceWindowMessage.class);
    }

    /**
     * Returns msgId. The row id ends up on entity, copied from the existing row or taken from
     * getLastInsertId after an insert.
     */
    public String saveOrUpdateSWM(ServiceWindowMessage entity) {
        ServiceWindowMessage data = getSWMByID(entity.getMsgId(), entity.getUserId());
        if (data != null) {
            entity.setId(data.getId());
            this.db.update(entity);
        } else {
            entity.setId(null);
            this.db.save(entity);
            entity.setId(this.db.getLastInsertId("CITYTOKEN_SERVICEWINDOWMESSAGE"));
        }
        return entity.getMsgId();
    }

    public ServiceWindowMessage getSWMByID(String msgId, String userId) {
        return this.db.queryFrist(ServiceWindowMessage.class, ":msgId = ? and  userId = ?", msgId, userId);
    }

    public ServiceWindowMessage getNewSWM(String userId) {
        // Orders the user's messages by pushTime as stored text, not through datetime() as the
        // list queries do, and takes one row.
        return this.db.queryFrist(ServiceWindowMessage.class, ":userId = ? order by pushTime DESC limit 0,1", userId);
    }

    /**
     * start and count are pasted into the LIMIT clause as offset and row count; for example, start
     * "20" and count "10" give the 21st to 30th newest rows. A blank fwcId lists messages from all
     * windows; otherwise only that window's messages are listed.
     */
    public List<ServiceWindowMessage> getSWMsgList(String userId, String start, String count, String fwcId) {
        List<ServiceWindowMessage> list = null;
        String sql = "";
        String[] args;
        if (StringUtils.isBlank(fwcId)) {
            // Because fwc.userId is tested in WHERE, messages whose fwcId has no window row for
            // this user are left out.
            sql = "SELECT msg.*,fwc.swId,fwc.fwcName FROM CITYTOKEN_SERVICEWINDOWMESSAGE as msg LEFT JOIN  CITYTOKEN_SERVICEWIDOW as fwc on msg.fwcId=fwc.swId  WHERE 1=1 and msg.userId=? and fwc.userId=? ORDER BY datetime(msg.pushTime) DESC  limit " + start + " , " + count;
            args = new String[]{userId, userId};
        } else {
            sql = "SELECT msg.*,fwc.swId,fwc.fwcName FROM CITYTOKEN_SERVICEWINDOWMESSAGE as msg LEFT JOIN  CITYTOKEN_SERVICEWIDOW as fwc on msg.fwcId=fwc.swId  WHERE 1=1 and msg.userId=? and fwc.userId=? and msg.fwcId=? ORDER BY datetime(msg.pushTime) DESC  limit " + start + " , " + count;
            args = new String[]{userId, userId, fwcId};
        }
        // Returns an empty list when nothing matches and null if reading the cursor throws; once
        // opened, the cursor is closed in finally.
        Cursor cursor = this.db.getDb().rawQuery(sql, args);
        try {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                ServiceWindowMessage entity = new ServiceWindowMessage();
                entity.setId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                entity.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                entity.setFwcId(cursor.getString(cursor.getColumnIndex("fwcId")));
                entity.setTempleteCode(cursor.getString(cursor.getColumnIndex("templeteCode")));
                entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                entity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
                entity.setPushTime(cursor.getString(cursor.getColumnIndex("pushTime")));
                entity.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                entity.setReadType(cursor.getString(cursor.getColumnIndex("readType")));
                entity.setReadFlag(cursor.getString(cursor.getColumnIndex("readFlag")));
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

    public boolean updataMsgReaded(String fwcId, String userId) {
        try {
            // Marks every message of one window as read for the user; returns false only if
            // execSQL throws.
            this.db.getDb().execSQL("UPDATE CITYTOKEN_SERVICEWINDOWMESSAGE SET readFlag='1'  where   fwcId =? and userId =?", new Object[]{fwcId, userId});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteMsgBySWID(String fwcId, String userId) {
        try {
            this.db.getDb().execSQL("delete from CITYTOKEN_SERVICEWINDOWMESSAGE where fwcId =?  and  userId =?", new Object[]{fwcId, userId});
            return Boolean.valueOf(true).booleanValue();
        } catch (Exception e) {
            return Boolean.valueOf(false).booleanValue();
        }
    }

    public void deleteAllData() {
        try {
            // Drops the table and ignores any error; the constructor's checkOrCreateTable runs
            // again the next time this DAO is built.
            this.db.getDb().execSQL("DROP TABLE CITYTOKEN_SERVICEWINDOWMESSAGE");
        } catch (Exception e) {
        }
    }
}
