/*
 * Serializable record for one person. It holds identity fields (name, idCard, personNo, socialno,
 * phone), an amount in money, and payment details under eleven names that YibaoYearInfo repeats
 * (bankAccount, serial numbers, unit, insurance and pay type, debit and handle dates, act_year,
 * act_money). It also holds one YibaoYearInfo as currentYearInfo and an ArrayList of them as year.
 * Nothing here copies values between the top-level fields and the nested year objects; each is set
 * separately.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so field changes alter the derived one. YibaoYearInfo and
 * ArrayList are both Serializable, so the nested data is written along with this object.
 */
public class YibaoPersonalInfo implements Serializable {
    private String phone;
    private String personNo;
    private String socialno;
    private String name;
    private String idCard;
    private String bankAccount;
    private String socialSerialNum;
    private String bankSerialNum;
    /**
     * Money and all dates are kept as Strings, so parsing and formatting happen outside this
     * class.
     */
    private String money;
    private String unitNo;
    private String unitName;
    private String insuranceType;
    private String payType;
    private String debitDate;
    private String handleDate;
    /**
     * Nothing keeps currentYearInfo among the elements of year; the two are set independently and
     * may disagree.
     */
    private YibaoYearInfo currentYearInfo;
    private String act_year;
    private String act_money;
    private ArrayList<YibaoYearInfo> year;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    /**
     * Returns the stored list itself, and setYear keeps the caller's list, so adding, removing or
     * reselecting entries through either reference changes this object.
     */
    public ArrayList<YibaoYearInfo> getYear() {
        return year;
    }

    public void setYear(ArrayList<YibaoYearInfo> year) {
        this.year = year;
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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public YibaoYearInfo getCurrentYearInfo() {
        return currentYearInfo;
    }

    /**
     * Stores the reference, so a later setChoiced on that YibaoYearInfo is seen here and in any
     * list that holds the same object.
     */
    public void setCurrentYearInfo(YibaoYearInfo currentYearInfo) {
        this.currentYearInfo = currentYearInfo;
    }
}
