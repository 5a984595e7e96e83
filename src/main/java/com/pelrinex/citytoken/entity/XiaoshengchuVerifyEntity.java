/*
 * Serializable form data for one student. It holds a student code, sex, name, ID card and stuid;
 * the school with its area name and code; two parent groups, prefixed Xf/Xm (name, idcard, phone)
 * and Pf/Pm (name, idcard); a P-prefixed area, street and address; two grandparent text fields; a
 * local-registration flag; a guardian phone; and a list of JuzhuzhengEntity. Fields start null and
 * are accessed through plain getters and setters. setObject is the only method that writes several
 * fields at once, filling them with fixed literals.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and earlier serialized copies then no longer deserialize.
 * Serializing with a non-null jzzs also needs that list and its elements to be Serializable.
 */
public class XiaoshengchuVerifyEntity implements Serializable {
    private String studentCode;
    private String studentSex;
    private String schoolName;
    private String schoolAreaName;
    private String schoolAreaCode;
    private String Xfname;
    private String Xmname;
    private String Xfidcard;
    private String Xmidcard;
    private String Xfphone;
    private String Xmphone;
    private String PareaName;
    /**
     * Each area and street is stored as a name and a code set by separate setters; nothing checks
     * that a name matches its code.
     */
    private String PareaCode;
    private String PstreetName;
    private String PstreetCode;
    private String Paddress;
    private String Pfname;
    private String Pfidcard;
    private String Pmname;
    private String Pmidcard;//母亲身份证
    /**
     * Wzfm and zfm hold text rather than a boolean; setObject writes a label string into each.
     */
    private String Wzfm;//外祖父母
    private String zfm;//祖父母
    private String stuIdcard;//学生身份证
    private String stuName;//学生姓名
    private String stuid;
    private String iswuhu;//是否是本地户籍
    private String jianhuPhone;//监护人电话号码
    /**
     * jzzs stays null until setJzzs is called; the getter hands out and the setter keeps the very
     * same list reference, so edits through either side change this object.
     */
    private List<JuzhuzhengEntity>jzzs;

    public String getStuName() {
        return stuName;
    }

    public String getJianhuPhone() {
        return jianhuPhone;
    }

    public void setJianhuPhone(String jianhuPhone) {
        this.jianhuPhone = jianhuPhone;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getStuIdcard() {
        return stuIdcard;
    }

    public void setStuIdcard(String stuIdcard) {
        this.stuIdcard = stuIdcard;
    }

    public String getStuid() {
        return stuid;
    }

    public void setStuid(String stuid) {
        this.stuid = stuid;
    }

    public String getStudentSex() {
        return studentSex;
    }

    public void setStudentSex(String studentSex) {
        this.studentSex = studentSex;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAreaName() {
        return schoolAreaName;
    }

    public void setSchoolAreaName(String schoolAreaName) {
        this.schoolAreaName = schoolAreaName;
    }

    public String getSchoolAreaCode() {
        return schoolAreaCode;
    }

    public void setSchoolAreaCode(String schoolAreaCode) {
        this.schoolAreaCode = schoolAreaCode;
    }

    public String getXfname() {
        return Xfname;
    }

    /**
     * Field names start with a capital letter, so the setters assign them without this, because
     * the lowercase parameter does not shadow them.
     */
    public void setXfname(String xfname) {
        Xfname = xfname;
    }

    public String getXfidcard() {
        return Xfidcard;
    }

    public void setXfidcard(String xfidcard) {
        Xfidcard = xfidcard;
    }

    public String getXfphone() {
        return Xfphone;
    }

    public void setXfphone(String xfphone) {
        Xfphone = xfphone;
    }

    public String getXmname() {
        return Xmname;
    }

    public void setXmname(String xmname) {
        Xmname = xmname;
    }

    public String getXmidcard() {
        return Xmidcard;
    }

    public void setXmidcard(String xmidcard) {
        Xmidcard = xmidcard;
    }

    public String getXmphone() {
        return Xmphone;
    }

    public void setXmphone(String xmphone) {
        Xmphone = xmphone;
    }

    public String getPareaCode() {
        return PareaCode;
    }

    public void setPareaCode(String pareaCode) {
        PareaCode = pareaCode;
    }

    public String getPareaName() {
        return PareaName;
    }

    public void setPareaName(String pareaName) {
        PareaName = pareaName;
    }

    public String getPstreetCode() {
        return PstreetCode;
    }

    public void setPstreetCode(String pstreetCode) {
        PstreetCode = pstreetCode;
    }

    public String getPstreetName() {
        return PstreetName;
    }

    public void setPstreetName(String pstreetName) {
        PstreetName = pstreetName;
    }

    public String getPaddress() {
        return Paddress;
    }

    public void setPaddress(String paddress) {
        Paddress = paddress;
    }

    public String getPfname() {
        return Pfname;
    }

    public void setPfname(String pfname) {
        Pfname = pfname;
    }

    public String getPfidcard() {
        return Pfidcard;
    }

    public void setPfidcard(String pfidcard) {
        Pfidcard = pfidcard;
    }

    public String getPmname() {
        return Pmname;
    }

    public void setPmname(String pmname) {
        Pmname = pmname;
    }

    public String getPmidcard() {
        return Pmidcard;
    }

    public void setPmidcard(String pmidcard) {
        Pmidcard = pmidcard;
    }

    public String getWzfm() {
        return Wzfm;
    }

    public void setWzfm(String wzfm) {
        Wzfm = wzfm;
    }

    public String getZfm() {
        return zfm;
    }

    public void setZfm(String zfm) {
        this.zfm = zfm;
    }

    public String getIswuhu() {
        return iswuhu;
    }

    public void setIswuhu(String iswuhu) {
        this.iswuhu = iswuhu;
    }

    public List<JuzhuzhengEntity> getJzzs() {
        return jzzs;
    }

    public void setJzzs(List<JuzhuzhengEntity> jzzs) {
        this.jzzs = jzzs;
    }

    /**
     * Overwrites 23 fields with fixed literals and discards whatever they held, including empty
     * strings for Xmname, Xmidcard, Pmname and Pmidcard. stuIdcard, stuName, stuid, jianhuPhone
     * and jzzs are not touched, so values set earlier for them survive. Several pairs receive the
     * same literal: Xfname and Pfname, Xfidcard and Pfidcard, Xfphone and Xmphone, PareaName and
     * schoolAreaName, and PareaCode and schoolAreaCode.
     */
    public void setObject(){
        studentSex="1";
        Xfphone="13800000000";
        Pfidcard="110101190001010000";
        schoolName = "安徽师范大学附属外国语学校城东分校";
        PareaName = "鸠江区";
        Wzfm = "外祖父母";
        Pfname = "张三";
        Paddress = "某省某市某区某小区1幢101室";
        PstreetCode = "340207021";
        Xmphone = "13800000000";
        Xfname = "张三";
        Xfidcard = "110101190001010000";
        Xmidcard = "";
        schoolAreaName = "鸠江区";
        PstreetName = "官陡办事处";
        Pmname = "";
        studentCode ="0000000000000000";
        Xmname = "";
        iswuhu = "1";
        PareaCode = "340207";
        zfm = "祖父母";
        Pmidcard = "";
        schoolAreaCode = "340207";
    }
}
