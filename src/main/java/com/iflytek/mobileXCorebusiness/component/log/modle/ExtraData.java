/*
 * One key/value pair of a log entry, linked to it by foreignkey.
 */
package com.iflytek.mobileXCorebusiness.component.log.modle;

/**
 * 统计日志的一条附加数据
 */
public class ExtraData {
	/** 本地主键 */
	public long id;
	/** 所属日志的 id */
	public String foreignkey;
	public String key;
	public String value;
}
