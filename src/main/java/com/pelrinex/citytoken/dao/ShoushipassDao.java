/*
 * Keeps one ShoushipassInfo record per userId in the application's DbHelper database and creates
 * its table in the constructor. saveOrUpdateShoushipassInfo finds the record by userId through
 * getShoushiInfoByID. It then updates that row under its existing id, or inserts a new row and
 * reads back the insert id.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.iflytek.android.framework.db.DbHelper;

import java.util.List;

public class ShoushipassDao {
    DbHelper db;

    public ShoushipassDao(Context context) {
        this.db = ((CityTokenApplication) context.getApplicationContext()).db;
        this.db.checkOrCreateTable(ShoushipassInfo.class);
    }

    public String saveOrUpdateShoushipassInfo(ShoushipassInfo info) {
        ShoushipassInfo existing = getShoushiInfoByID(info.getUserId());
        if (existing != null) {
            info.setId(existing.getId());
            this.db.update(info);
        } else {
            info.setId(null);
            this.db.save(info);
            info.setId(this.db.getLastInsertId("CITYTOKEN_ShoushipassInfo"));
        }
        // Returns the userId, not the row id, which stays on info.
        return info.getUserId();
    }

    public ShoushipassInfo getShoushiInfoByID(String id) {
        return this.db.queryFrist(ShoushipassInfo.class, ":userId = ?", id);
    }

    public List<ShoushipassInfo> getShoushipassInfoList() {
        // The "1=1 " condition matches all rows.
        return this.db.queryList(ShoushipassInfo.class, "1=1 ");
    }

    public boolean deleteShoushipassInfoByID(String id) {
        try {
            // Returns false only if execSQL throws; deleting a userId that has no row still gives
            // true.
            this.db.getDb().execSQL("delete from CITYTOKEN_ShoushipassInfo where userId =?", new Object[]{id});
            return Boolean.valueOf(true).booleanValue();
        } catch (Exception e) {
            return Boolean.valueOf(false).booleanValue();
        }
    }
}
