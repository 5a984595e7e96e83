/*
 * Serializable entry for one year, with the same eleven payment fields found in YibaoPersonalInfo
 * plus a selection flag, a year and an accout value. The payment fields start null, year and
 * accout start as "", and isChoiced starts false; all access is through plain getters and setters.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, and the isChoiced flag is not transient, so a serialized copy
 * carries its current selection state.
 */
public class YibaoYearInfo implements Serializable {
    private String bankAccount;
    private String socialSerialNum;
    private String bankSerialNum;
    private String unitNo;
    private String unitName;
    private String insuranceType;
    private String payType;
    private String debitDate;
    private String handleDate;
    private String act_year;
    private String act_money;
    /**
     * isChoiced()/setChoiced() follow the JavaBeans boolean pattern, so bean-based tools see a
     * property named choiced, not isChoiced.
     */
    private boolean isChoiced;
    /**
     * year and accout default to "" rather than null, so callers can concatenate or compare them
     * without a null check until a setter stores null.
     */
    private String year="";
    private String accout="";

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getAccout() {
        return accout;
    }

    public void setAccout(String accout) {
        this.accout = accout;
    }

    public boolean isChoiced() {
        return isChoiced;
    }

    /**
     * The parameter is named choiced, so assigning isChoiced needs no this.
     */
    public void setChoiced(boolean choiced) {
        isChoiced = choiced;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getSocialSerialNum() {
        return socialSerialNum;
    }

    public void setSocialSerialNum(String socialSerialNum) {
        this.socialSerialNum = socialSerialNum;
    }

    public String getBankSerialNum() {
        return bankSerialNum;
    }

    public void setBankSerialNum(String bankSerialNum) {
        this.bankSerialNum = bankSerialNum;
    }

    public String getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getDebitDate() {
        return debitDate;
    }

    public void setDebitDate(String debitDate) {
        this.debitDate = debitDate;
    }

    public String getHandleDate() {
        return handleDate;
    }

    public void setHandleDate(String handleDate) {
        this.handleDate = handleDate;
    }

    public String getAct_year() {
        return act_year;
    }

    public void setAct_year(String act_year) {
        this.act_year = act_year;
    }

    public String getAct_money() {
        return act_money;
    }

    public void setAct_money(String act_money) {
        this.act_money = act_money;
    }
}
