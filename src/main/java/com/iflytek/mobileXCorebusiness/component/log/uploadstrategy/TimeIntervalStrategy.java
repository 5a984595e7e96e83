/*
 * Uploads stored analytics data in batches chosen by time, driven by a static Handler. The
 * constructor copies the interval, batch size and a once-only flag from LogConmponentConfig into
 * static fields. uploadStrategy then stores the data source and sends message 0, which runs
 * getDataAndUpload with the current time. After a successful batch it deletes the sent records and
 * fetches the next batch at once. A failed upload retries after 30 seconds, and an empty fetch
 * reschedules after interval seconds unless firstOrIntervalUpload is set.
 */
package com.iflytek.mobileXCorebusiness.component.log.uploadstrategy;

import android.content.Context;
import android.os.Handler;

import com.iflytek.mobileXCorebusiness.component.log.LogConmponentConfig;
import com.iflytek.mobileXCorebusiness.component.log.httputil.IResponseListener;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ResponseData;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ServerApi;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;

import org.json.JSONArray;

public class TimeIntervalStrategy implements IUploadDataStrategy{

    
    /**
     * In seconds; multiplied by 1000 when scheduling, so 30 gives a 30000 ms wait.
     */
    private static long interval = 30;
    
    /**
     * Maximum records per batch, passed to getAnalyticsDataByTime.
     */
    private static int dataSize = 50;
    
    /**
     * When true, an empty fetch ends the cycle instead of scheduling another poll.
     */
    private static boolean firstOrIntervalUpload;
   
    private static  IAnalyticsDataProcess process;
    
    /**
     * Fields are static, so each new instance overwrites the settings for all instances.
     */
    public TimeIntervalStrategy(){
        interval = LogConmponentConfig.getInterval();
        dataSize = LogConmponentConfig.getDataSize();
        firstOrIntervalUpload = LogConmponentConfig.isFirstorintervalupload();
    }

    @Override
    public void uploadStrategy(Context context,IAnalyticsDataProcess process){
        this.process = process;
        handler.sendEmptyMessage(0);
    }

    @Override
    public void recovery(){
        if(null !=handler){
            handler.removeCallbacks(runnable);
            handler.removeMessages(0);
        }
        
    }
    
    private static Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            
        }
    };
    
    private static Handler handler = new Handler(){
        
        @Override
        public void handleMessage(android.os.Message msg){
            getDataAndUpload(System.currentTimeMillis());
        };
    };
    private static boolean requestComplete = true;
    private static void getDataAndUpload(final long time){
        
        // A message that arrives while an upload is outstanding is dropped, not queued.
        if(!requestComplete){
            return;
        }
        // The time fixed by the first message is reused by every follow-up call in the success
        // chain below.
        final JSONArray array = process.getAnalyticsDataByTime(time,dataSize);
        if(null != array && array.length()>0){
            requestComplete = false;
            ServerApi.uploadData(array.toString(), new IResponseListener() {
                
                @Override
                public void onResponse(ResponseData responseData){
                    requestComplete = true;
                    if("1".equals(responseData.getStatus())){
                    //如果上传成功删除本地对应的日志
                        process.removeAnalyticsDatas(array);
                       //如果上传成功继续取数据提交
                        getDataAndUpload(time);
                    }else{
                        handler.postDelayed(runnable, 30000);
                    }
                }
            });
        }else{
            if(!firstOrIntervalUpload){
               // With interval 30 the next poll comes 30000 ms later.
               handler.sendEmptyMessageDelayed(0, interval * 1000L);
            }
        }
    }
}
