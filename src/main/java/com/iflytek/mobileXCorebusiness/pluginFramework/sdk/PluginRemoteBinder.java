/*
 * Serves the plugin side of an IRemotePlugin binder: another process can fetch the raw bytes of
 * the plugin.ini asset, pass on version-check results and ask for the intent that enters the
 * plugin. The ViaFlyPlugin singleton is captured once at construction. Its communication object is
 * looked up again on every call, so one set after construction is still used. When it is absent,
 * onVersionCheck does nothing and getEnterPluginIntent returns null.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.iflytek.mobilex_coreframework.IRemotePlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Title:PluginRemoteBinder.java<／p>
 * Description: 插件远程服务binder<br>
 * <p>
 */
class PluginRemoteBinder extends IRemotePlugin.Stub {

    private static final String ASSET_PLUGIN_FILE = "plugin.ini";
    private ViaFlyPlugin mPlugin;
    private Context mContext;


    private static final String TAG = "PluginRemoteBinder";

    public PluginRemoteBinder(Context context) {
        mContext = context;
        mPlugin = ViaFlyPlugin.getInstance();
    }

    @Override
    public byte[] getPluginInfo() throws RemoteException {
        // Rereads the asset on every call, so edits to it are not cached. The result is null when
        // the asset cannot be opened or read, because parseAssetsIniFile logs the exception
        // instead of throwing it.
        return parseAssetsIniFile();
    }

    /**
     * 读取assets/plugin.ini文件内容
     */
    private byte[] parseAssetsIniFile() {

        InputStream assetFile = null;
        ByteArrayOutputStream out = null;
        byte[] data = null;
        try {
            assetFile = mContext.getAssets().open(ASSET_PLUGIN_FILE);
            if (assetFile != null) {
                out = new ByteArrayOutputStream(4096);
                byte[] buff = new byte[4096];
                int rc = 0;
                // Copies in 4096-byte chunks and writes only the rc bytes actually read, so a
                // short final read adds no stale buffer contents.
                while ((rc = assetFile.read(buff)) != -1) {
                    out.write(buff, 0, rc);
                }
                data = out.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are only logged, so data already collected is still returned.
            try {
                if (assetFile != null) {
                    assetFile.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return data;
    }


    @Override
    public void onVersionCheck(boolean needUpdate) throws RemoteException {

        if (mPlugin.getCommunication() != null) {
            mPlugin.getCommunication().onPluginVersionCheck(needUpdate);
        }
    }

    @Override
    public Intent getEnterPluginIntent() throws RemoteException {

        Intent intent = null;
        if (mPlugin.getCommunication() != null) {
            intent = mPlugin.getCommunication().getEnterPluginIntent();
        }

        return intent;
    }
}
