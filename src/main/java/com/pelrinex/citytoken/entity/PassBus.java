/*
 * Carries six text values per entry with paired accessors. It is Serializable with no declared
 * serialVersionUID, so the JVM derives one from the class shape. Adding, removing or retyping a
 * field changes that derived id and stops older serialized copies from loading.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 经过此站点的公交线路
 */
public class PassBus implements Serializable {

    /**
     * Every value is text that starts empty and is stored as given, with no parsing or checks.
     */
    private String direct = "";
    /**
     * stationId and stationName are stored separately, and nothing here keeps them consistent with
     * each other.
     */
    private String stationId = "";
    private String runtime = "";
    private String lineNo = "";
    private String stationName = "";
    private String busNo = "";

    public String getDirect() {
        return direct;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getLineNo() {
        return lineNo;
    }

    public void setLineNo(String lineNo) {
        this.lineNo = lineNo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getBusNo() {
        return busNo;
    }

    public void setBusNo(String busNo) {
        this.busNo = busNo;
    }
}
