/*
 * Maps a strategy code to an upload strategy: 0 gives TimeIntervalStrategy, 1 gives
 * DataSizeStrategy, and any other code gives null, which callers must check.
 */
package com.iflytek.mobileXCorebusiness.component.log.uploadstrategy;

import com.iflytek.mobileXCorebusiness.component.log.LogConmponentConfig;

public class StrategyFactory {
    
    public static IUploadDataStrategy getStrategy(){
        return getStrategy(LogConmponentConfig.getWhitchStrategy());
    }
    
    public static IUploadDataStrategy getStrategy(int strategy){
        if(strategy == 0){
            return new TimeIntervalStrategy();
        }else if(strategy == 1){
            return new DataSizeStrategy();
        }else{
            return null;
        }
    }
}
