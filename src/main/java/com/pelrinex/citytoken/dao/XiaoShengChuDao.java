/*
 * Stores XiaoShengChuInfo in the application's DbHelper database as a single record that each save
 * replaces.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.XiaoShengChuInfo;
import com.iflytek.android.framework.db.DbHelper;

public class XiaoShengChuDao {
    DbHelper db;

    public XiaoShengChuDao(Context context) {
        this.db = ((CityTokenApplication) context.getApplicationContext()).db;
        this.db.checkOrCreateTable(XiaoShengChuInfo.class);
    }

    public String saveOrUpdateXsc(XiaoShengChuInfo xsc) {
        // Clearing the table first makes every save an insert, so only the newly saved record
        // remains unless the delete failed, and that result is ignored here.
        deleteXscByID(xsc.getId());
        this.db.save(xsc);
        // Returns the id already set on xsc; no insert id is read back.
        return xsc.getId();
    }

    public XiaoShengChuInfo getXscByID(String id) {
        return this.db.queryFrist(XiaoShengChuInfo.class, ":id = ?", id);
    }

    // Clears the whole table; the id is not used.
    public boolean deleteXscByID(String id) {
        try {
            this.db.getDb().execSQL("delete from CITYTOKEN_XIAOSHOUCHU");
            return Boolean.valueOf(true).booleanValue();
        } catch (Exception e) {
            return Boolean.valueOf(false).booleanValue();
        }
    }
}
