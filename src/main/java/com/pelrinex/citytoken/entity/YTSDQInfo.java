/*
 * Serializable holder of ten String values, among them a mobile phone number and a type, each
 * reached through a plain getter and setter with no validation or conversion.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

public class YTSDQInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized copies readable after fields are added; changing
     * the number makes earlier copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * No field has an initializer, so every getter returns null until its setter runs; values
     * whose names mention a date are unparsed text too.
     */
    private String wtc;
    private String ylsh;
    private String ydate;
    private String jflsh;
    private String jfdate;
    private String qfje;
    private String jhf;
    private String mobliePhone;
    private String jfname;
    private String type;

    public String getWtc() {
        return wtc;
    }

    public void setWtc(String wtc) {
        this.wtc = wtc;
    }

    public String getYlsh() {
        return ylsh;
    }

    public void setYlsh(String ylsh) {
        this.ylsh = ylsh;
    }

    public String getYdate() {
        return ydate;
    }

    public void setYdate(String ydate) {
        this.ydate = ydate;
    }

    public String getJflsh() {
        return jflsh;
    }

    public void setJflsh(String jflsh) {
        this.jflsh = jflsh;
    }

    public String getJfdate() {
        return jfdate;
    }

    public void setJfdate(String jfdate) {
        this.jfdate = jfdate;
    }

    public String getQfje() {
        return qfje;
    }

    public void setQfje(String qfje) {
        this.qfje = qfje;
    }

    public String getJhf() {
        return jhf;
    }

    public void setJhf(String jhf) {
        this.jhf = jhf;
    }

    public String getMobliePhone() {
        return mobliePhone;
    }

    public void setMobliePhone(String mobliePhone) {
        this.mobliePhone = mobliePhone;
    }

    public String getJfname() {
        return jfname;
    }

    public void setJfname(String jfname) {
        this.jfname = jfname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
