/*
 * Persists analytics records in SQLite through two DAOs: one row per AnalyticsBaseDataBean and one
 * ExtraData row per extradata entry, linked by foreignkey equal to the bean's id. process inserts
 * the bean first and uses the id it returns to tag each extra row. The read methods load beans,
 * rebuild each bean's extradata map from its extra rows and serialize the list to a JSONArray.
 * Every delete path removes a bean's extra rows along with the bean row, so no orphans are left by
 * these methods.
 */
package com.iflytek.mobileXCorebusiness.component.log.store;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.component.log.easyliteorm.Dao;
import com.iflytek.mobileXCorebusiness.component.log.easyliteorm.EasyLite;
import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;
import com.iflytek.mobileXCorebusiness.component.log.modle.ExtraData;
import com.iflytek.mobileXCorebusiness.component.log.util.IFlyLogUtil;
import com.iflytek.mobileXCorebusiness.component.log.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储至数据库
 */
public class StoreData2DB implements IAnalyticsDataProcess {
    private Context context;

    /**
     * Holds the key/value rows that belong to a bean; see foreignkey in process.
     */
    private Dao<Object, ExtraData> extraDataDao;
    private Dao<Object, AnalyticsBaseDataBean> analyticsBaseDataBeanDao;

    public StoreData2DB(Context context) {
        this.context = context;
        extraDataDao = EasyLite.getInstance(this.context)
            .getDao(ExtraData.class);
        analyticsBaseDataBeanDao = EasyLite.getInstance(this.context)
            .getDao(AnalyticsBaseDataBean.class);

    }

    @Override
    public JSONArray getAnalyticsData() {
        return getAnalyticsDataByTime(0, 0);
    }

    @Override
    public JSONArray getAnalyticsDataByTime(long date, int dataSize) {
        List<AnalyticsBaseDataBean> list = null;
        // A date of 0 means "everything": all rows are returned and dataSize is ignored.
        if (date == 0) {
            list = analyticsBaseDataBeanDao.findAll();
        }
        else {
            // The LIMIT clause rides inside the order-by string. With dataSize 50 it becomes "date
            // asc LIMIT 50 OFFSET 0", which returns the 50 oldest rows whose date is not after the
            // given one.
            String orderBy = "date asc" + " LIMIT " + dataSize + " OFFSET " + 0;
            list = analyticsBaseDataBeanDao.findAll(orderBy, "date<=?", new String[] {date + ""});
        }
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AnalyticsBaseDataBean analyticsBaseDataBean = list.get(i);
                // One extra query per bean; the bean id is passed as a string to match the
                // foreignkey column.
                List<ExtraData> extralist = extraDataDao.findAll(null, "foreignkey=?", new String[] {analyticsBaseDataBean.id + ""});
                // extradata is assigned only when at least one extra row exists, so beans without
                // extras keep the value they were loaded with.
                if (extralist != null && extralist.size() > 0) {
                    Map<String, String> extraData = new HashMap<String, String>();
                    for (ExtraData extra : extralist) {
                        extraData.put(extra.key, extra.value);
                    }
                    analyticsBaseDataBean.extradata = extraData;
                }
            }
            try {
                // A JSONException is printed and control falls through to return null, the same
                // result as a null list.
                return new JSONArray(JsonUtil.toJson(list));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;

    }

    @Override
    public int getAnalyticsDataCount() {
        // The count is taken by loading every row and measuring the list.
        List<AnalyticsBaseDataBean> list = analyticsBaseDataBeanDao.findAll();
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void removeAnalyticsData() {
        removeAnalyticsDataByTime(0);
    }

    @Override
	public void removeAnalyticsDatas(JSONArray jsonArray) {
		if (jsonArray != null) {
			// Each element must carry a numeric "id". An element that fails is printed and
			// skipped, and the loop goes on with the rest.
			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					long id = jsonObject.getLong("id");
					// Extra rows are deleted before their parent bean.
					extraDataDao.deleteAll("foreignkey=?", id);
					analyticsBaseDataBeanDao.deleteAll("id=?", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

	}

    /**
     * A date of 0 removes all beans; otherwise only beans dated at or before the given value are
     * removed.
     */
    public void removeAnalyticsDataByTime(long date) {
        List<AnalyticsBaseDataBean> list = null;
        if (date == 0) {
            list = analyticsBaseDataBeanDao.findAll();
        }
        else {
            list = analyticsBaseDataBeanDao.findAll(null, "date<=?", new String[] {date + ""});
        }
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AnalyticsBaseDataBean analyticsBaseDataBean = list.get(i);
                List<ExtraData> extralist = extraDataDao.findAll(null, "foreignkey=?", new String[] {analyticsBaseDataBean.id + ""});
                // The bean row is deleted only inside this branch, so a bean whose extras query
                // returns null stays in the table.
                if (extralist != null) {
                    for (ExtraData extra : extralist) {
                        extraDataDao.delete(extra);
                    }
                    analyticsBaseDataBeanDao.delete(analyticsBaseDataBean);
                }

            }

        }
    }

    @Override
    public void removeAnalyticsData(JSONObject jsonObject) {
        try {
            long id = jsonObject.getLong("id");
            extraDataDao.deleteAll("foreignkey=?", id);
            analyticsBaseDataBeanDao.deleteAll("id=?", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void process(String dataJson) {

        // The JSON must be a single record object; it is decoded into the bean before any insert.
        AnalyticsBaseDataBean analyticsBaseDataBean = (AnalyticsBaseDataBean) JsonUtil.fromJson(
            dataJson, AnalyticsBaseDataBean.class);
        Map<String, String> extraData = analyticsBaseDataBean.extradata;
        // The value returned by create is kept as a string and written into each extra row as its
        // link back to this bean.
        String foreignkey = analyticsBaseDataBeanDao.create(analyticsBaseDataBean) + "";
        // A record without extradata is stored as the bean row alone.
        if (extraData != null) {
            Set<Entry<String, String>> entrySet = extraData.entrySet();
            for (Entry<String, String> entry : entrySet) {
                ExtraData extra = new ExtraData();
                extra.foreignkey = foreignkey;
                extra.key = entry.getKey();
                extra.value = entry.getValue();
                extraDataDao.create(extra);
            }
        }

        IFlyLogUtil.d(StoreData2DB.class, "存储到数据库 ： " + dataJson);
    }

}
