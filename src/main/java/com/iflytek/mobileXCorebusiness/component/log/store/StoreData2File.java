/*
 * Appends each JSON record to a log file under the external storage root, in a folder named after
 * the app package. The file name is a timestamp in the form yyyyMMddHHmmss taken once at
 * construction, so one instance always writes to the same file. Each process call opens the file
 * in append mode, writes the text as it is with no separator, then closes the writer and clears
 * it. The query and remove methods do nothing: they return null or 0, or return without action.
 */
package com.iflytek.mobileXCorebusiness.component.log.store;

import android.os.Environment;

import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据存储至文件
 */
public class StoreData2File implements IAnalyticsDataProcess {
    private String outLogPath = Environment.getExternalStorageDirectory() + "/";
    private String outFileName;

    private BufferedWriter writer;

    /**
     * IFlyAnalyticsManager.context must be set before this runs, since the package name comes from
     * it.
     */
    public StoreData2File() {
        outLogPath += IFlyAnalyticsManager.context.getPackageName() + "/";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = fmt.format(new Date());
        outFileName = outLogPath + date + ".log";
    }

    private BufferedWriter getFileOutWriter() {
        try {
            File fileDir = new File(outLogPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // The append flag lets the open-write-close cycle in process add to the same file on
            // every call instead of replacing it.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFileName, true)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the file cannot be opened, writer stays null and null is returned.
        return writer;
    }

    @Override
    public void process(String dataJson) {
        try {
            if (writer == null) {
                getFileOutWriter();
            }
            // Gives up silently when the file could not be opened.
            if (writer == null) {
                return;
            }
            writer.write(dataJson);
        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            // The writer is closed even if the write failed, and cleared so that the next call
            // opens the file again.
            if (writer != null) {
                try {
                    writer.close();
                    writer = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public JSONArray getAnalyticsData() {
        return null;
    }

    @Override
    public JSONArray getAnalyticsDataByTime(long date, int dataSize) {
        return null;
    }

    @Override
    public int getAnalyticsDataCount() {
        return 0;
    }

    @Override
    public void removeAnalyticsData() {

    }

    @Override
	public void removeAnalyticsDatas(JSONArray jsonArray) {

	}

	@Override
	public void removeAnalyticsData(JSONObject jsonObject) {

	}

}
