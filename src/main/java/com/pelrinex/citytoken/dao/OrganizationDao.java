/*
 * Keeps a single OrganizationEntity record in the application's shared DbHelper database and reads
 * or overwrites its update-time string. The constructor takes the DbHelper from the
 * BaseBusApplication and runs checkOrCreateTable before any query is made. saveUpdateTime and
 * saveOrUpdateOrganizationData both go through getOrganizationData. That method counts the record
 * as present only when the query yields exactly one row, and the save then either updates that row
 * or inserts a new one.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.entity.HomeData;
import com.pelrinex.citytoken.entity.OrganizationEntity;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.List;

public class OrganizationDao {
    private BaseBusApplication ap;
    DbHelper db;

    public OrganizationDao(Context context) {
        this.ap = (BaseBusApplication) context.getApplicationContext();
        this.db = this.ap.db;
        this.db.checkOrCreateTable(HomeData.class);
    }

    public String getUpdateTime() {
        OrganizationEntity updateTime = getOrganizationData();
        if (updateTime == null) {
            return "";
        }
        return updateTime.getUpdateTime();
    }

    public void saveUpdateTime(String updateTime) {
        OrganizationEntity data = new OrganizationEntity();
        data.setUpdateTime(updateTime);
        saveOrUpdateOrganizationData(data);
    }

    public Long saveOrUpdateOrganizationData(OrganizationEntity entity) {
        OrganizationEntity data = getOrganizationData();
        Logger.log("OrganizationDao", "saveOrUpdateHomeData---organizationData = " + data);
        if (data != null) {
            // Copying the stored id makes update write to the existing row instead of adding one.
            entity.setId(data.getId());
            this.db.update(entity);
        } else {
            entity.setId(null);
            this.db.save(entity);
            entity.setId(this.db.getLastInsertId("COMING_CALL_SHOW"));
        }
        return entity.getId();
    }

    public OrganizationEntity getOrganizationData() {
        List<OrganizationEntity> list = this.db.queryList(OrganizationEntity.class, "");
        // With zero rows, or with two or more, this returns null, and a later save then inserts
        // another row.
        if (list == null || list.size() != 1) {
            return null;
        }
        return list.get(0);
    }

    public OrganizationEntity getOrganizationDataByPhone(String phoneNumber) {
        return this.db.queryFrist(OrganizationEntity.class, ":phoneNumber = ?", phoneNumber);
    }

    public int countNum() {
        // count(*) yields one row, so the zero default applies only if the cursor comes back
        // empty.
        Cursor cursor = this.db.getDb().rawQuery("select count(*) from COMING_CALL_SHOW ", null);
        Integer num = Integer.valueOf(0);
        if (cursor.moveToNext()) {
            num = Integer.valueOf(cursor.getInt(0));
        }
        cursor.close();
        return num.intValue();
    }
}
