/*
 * Uploads stored analytics data once the stored record count reaches a configured threshold,
 * polling through a static Handler. uploadStrategy reads the threshold, keeps the data store and
 * sends message 0 unless an upload is still outstanding. The handler checks the count and either
 * sends the whole stored set as JSON through ServerApi or checks again 10 seconds later. All
 * fields are static, so every instance shares the store, the threshold and the in-flight flag.
 * recovery removes queued checks and retries.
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

public class DataSizeStrategy implements IUploadDataStrategy{

    
    private static int dataSize;
    
    private static IAnalyticsDataProcess process;
    
    /**
     * False while an upload is outstanding: cleared before ServerApi.uploadData and set again in
     * its callback, so a message arriving meanwhile does not send the same records twice.
     */
    private static boolean requestComplete = true;

    @Override
    public void uploadStrategy(Context context,IAnalyticsDataProcess process){
        dataSize = LogConmponentConfig.getDataSize();
        // Writing through this still sets the static field, so the handler always reads the store
        // most recently passed to any instance.
        this.process = process;
        if(requestComplete){
            handler.sendEmptyMessage(0);
        }
        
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
        public void run(){
            handler.sendEmptyMessage(0);
            
        }
    };
    
    private static Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg){
            // With a threshold of 50, a count of 49 schedules another check in 10000 ms, while 50
            // starts an upload.
            if(process.getAnalyticsDataCount() >= dataSize){
                if(!requestComplete){
                    return;
                }
                requestComplete = false;
                JSONArray array = process.getAnalyticsData();
                ServerApi.uploadData(array.toString(), new IResponseListener() {
                    
                    @Override
                    public void onResponse(ResponseData responseData){
                       requestComplete = true;
                        // The same array that was sent is passed back, so the store can delete
                        // exactly the uploaded records; any status other than "1" retries in 30
                        // seconds.
                        if("1".equals(responseData.getStatus())){
                        //如果上传成功删除本地对应的日志
                            process.removeAnalyticsDatas(array);
                        }else{
                            handler.postDelayed(runnable, 30000);
                        }
                        
                    }
                });
            }else{
                handler.sendEmptyMessageDelayed(0, 10000);
            }
            
        };
    };
}
