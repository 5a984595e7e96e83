package com.iflytek.mobileXCorebusiness.component.log.modle;

import java.util.Map;

/**
 * 一条统计日志。extradata 不进主表，由 ExtraData 表按 foreignkey 关联保存。
 */
public class AnalyticsBaseDataBean {
	/** 本地主键 */
	public long id;
	/** 事件类型，见 IFlyAnalyticsConfig */
	public int eventtype;
	/** 事件编号 */
	public String eventid;
	/** 描述 */
	public String desc;
	/** 发生时间（毫秒） */
	public long date;
	/** 时长（毫秒） */
	public long duration;
	/** 附加数据 */
	public Map<String, String> extradata;
}
