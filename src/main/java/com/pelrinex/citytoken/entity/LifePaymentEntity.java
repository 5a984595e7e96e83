/*
 * Maps one row of table CITYTOKEN_LIFEPAYMENT, keeping a user id next to three text blobs of
 * payment-related data. Only the key is numeric.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

@Entity(table = "CITYTOKEN_LIFEPAYMENT")
public class LifePaymentEntity {
    /**
     * Boxed Long primary key marked auto, so it is null on a freshly built instance until a value
     * is assigned.
     */
    @Column(auto = true, pk = true)
    private Long id;

    @Column
    private String userId = "";//用户ID

    /**
     * The three data columns each hold a whole list or set of records as a single string. This
     * class does no parsing, so whatever format the caller writes is what it reads back.
     */
    @Column
    private String familyData = "";// 家庭成员列表详情

    @Column
    private String familyAccount = "";// 家庭成员账户列表

    @Column
    private String monthPaydata = "";// 按月交费记录

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyData() {
        return familyData;
    }

    public void setFamilyData(String familyData) {
        this.familyData = familyData;
    }

    public String getFamilyAccount() {
        return familyAccount;
    }

    public void setFamilyAccount(String familyAccount) {
        this.familyAccount = familyAccount;
    }

    public String getMonthPaydata() {
        return monthPaydata;
    }

    public void setMonthPaydata(String monthPaydata) {
        this.monthPaydata = monthPaydata;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
