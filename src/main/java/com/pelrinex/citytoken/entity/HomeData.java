/*
 * Maps a single cached home-screen record onto table CITYTOKEN_HOME_DATA through the framework's
 * @Entity and @Column annotations, with each annotated field becoming one column. The content
 * sections are each held whole as one string, and this class never parses them.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

@Entity(table = "CITYTOKEN_HOME_DATA")
public class HomeData {
    /**
     * Declared as a boxed Long so a new, unsaved object can carry null here. pk and auto mark it
     * as the primary key whose value is auto-assigned.
     */
    @Column(pk = true, auto = true)
    private Long id;

    /**
     * This and the other text columns default to empty strings, so a row built in code never holds
     * null text unless a setter is given null.
     */
    @Column
    private String updateTime = "";

    @Column
    private String adData = "";//广告

    @Column
    private String cityHelper = "";//便民服务

    @Column
    private String activityCard = "";//热门活动卡片

    @Column
    private String cityInfoCard = "";//城市资讯

    @Column
    private String androidConfig = "";//android配置信息

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAdData() {
        return adData;
    }

    public void setAdData(String adData) {
        this.adData = adData;
    }

    public String getCityHelper() {
        return cityHelper;
    }

    public void setCityHelper(String cityHelper) {
        this.cityHelper = cityHelper;
    }

    public String getActivityCard() {
        return activityCard;
    }

    public void setActivityCard(String activityCard) {
        this.activityCard = activityCard;
    }

    public String getCityInfoCard() {
        return cityInfoCard;
    }

    public void setCityInfoCard(String cityInfoCard) {
        this.cityInfoCard = cityInfoCard;
    }

    public String getAndroidConfig() {
        return androidConfig;
    }

    public void setAndroidConfig(String androidConfig) {
        this.androidConfig = androidConfig;
    }
}
