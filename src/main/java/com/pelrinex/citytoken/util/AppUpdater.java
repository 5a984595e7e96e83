/*
 * Offers an app update in a popup and, once the user accepts, downloads the package file and hands
 * it to the system installer. The constructor records the update mode, text and URL, prepares a
 * notification builder and deletes the target file. checkUpdate then shows the popup for mode "1"
 * (with a cancel button) or "2" (without one). The update button starts a DownloadTask that writes
 * to apkPath and reports progress to notification 3 and, in mode "2", through the handler to the
 * popup. A finished download calls installApk, which starts the installer and ends the process.
 */
package com.pelrinex.citytoken.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.ui.widget.AdPopWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private AdPopWindow updatePopup;
    private Context context = null;
    /**
     * Built in the constructor under external storage; the download writes here and installApk
     * reads the same path.
     */
    private String apkPath = "";
    /**
     * Mode "1" shows a cancellable popup that closes when the download starts. Mode "2" has no
     * cancel button and keeps the popup open to show progress. Any other value shows nothing.
     */
    private String updateMode = "";
    private String updateInfo = "";
    private String downloadUrl = "";

    /**
     * Bound to the looper of the thread that constructs AppUpdater; each message's what field
     * carries a percentage from 0 to 100, which is passed on to the popup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updatePopup.updateDownloadProgress(msg.what);
        }
    };

    /**
     * Runs one download of the URL given to execute. The background step returns the byte count or
     * -1, and the UI-side callbacks drive the notification, the popup and the install.
     */
    class DownloadTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only sets the icon and titles; the notification is first posted by the first
            // progress update.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setTicker(
                    "下载中...").setContentTitle("正在下载");
        }

        @Override
        protected Integer doInBackground(String... urls) {
            return downloadFile(urls);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onCancelled(Integer result) {
            handleCancel(result);
        }

        /**
         * A non-negative byte count, including 0 for an empty 200 response, counts as success and
         * becomes a final 100 percent update, which installs. Null or -1 shows a failure toast and
         * removes the notification.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (result != null && result >= 0) {
                updateProgress(100);
            } else {
                Toast.makeText(context, (CharSequence) "下载失败", Toast.LENGTH_LONG).show();
                notificationManager.cancel(3);
            }
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // Notification id 3 is shared with handleResult and installApk, which cancel the same
            // entry.
            notificationBuilder.setProgress(100, progress[0], false);
            notificationManager.notify(3, notificationBuilder.build());
            notificationBuilder.setContentText("下载" + progress[0] + "%");
            if (updateMode.equals("2")) {
                Message message = new Message();
                message.what = progress[0];
                handler.sendMessage(message);
            }
            // Each update pauses the calling thread for 100 ms; an interruption is only logged.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d("MyActivity", "sleep failure");
            }
            // Only the call from handleResult passes 100, because downloadFile publishes values
            // below 100 only, so the install runs once per successful download.
            if (progress[0] == 100) {
                Toast.makeText(context, (CharSequence) "下载完成", Toast.LENGTH_LONG).show();
                // 修改通知栏状态
                notificationBuilder.setProgress(100, 100, false);
                notificationBuilder.setContentTitle("下载完成");
                notificationBuilder.setContentText("下载100%");
                notificationManager.notify(3, notificationBuilder.build());
                installApk();
            }
        }

        protected void handleCancel(Integer result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Streams the first URL to apkPath with a 1024-byte buffer and a 50 s read timeout; a
         * status other than 200, or any I/O error, leaves success false and yields -1.
         */
        protected Integer downloadFile(String... urls) {
            int count = 0;
            boolean success = false;
            HttpURLConnection connection = null;
            OutputStream outStream = null;
            InputStream istream = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(50000);
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    istream = connection.getInputStream();
                    outStream = new FileOutputStream(apkPath);
                    byte buffer[] = new byte[1024];
                    // getContentLength gives -1 when the size is unknown; then current stays 0 and
                    // no progress is published before the final 100.
                    long total_length = connection.getContentLength();
                    count = 0;
                    int len = 0;
                    int current = 0;
                    int previous = 0;
                    while ((len = istream.read(buffer)) != -1) {
                        count += len;
                        // Example: 512000 of 1024000 bytes gives 0.5 * 100 = 50. The float cast
                        // matters because int-by-long division would stay 0 until the last byte.
                        if (total_length > 0)
                            current = (int) ((float) count / total_length * 100);
                        // 进度百分比变化时才通知
                        if (current != previous && current < 100) {
                            publishProgress(current);
                            previous = current;
                        }
                        outStream.write(buffer, 0, len);
                    }
                    success = true;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Streams are closed before the connection is disconnected; a close failure is
                // printed and does not change the return value.
                try {
                    if (istream != null) {
                        istream.close();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A read cut off by an exception returns -1 even though part of the file may already
            // be written.
            return success ? count : -1;
        }
    }

    /**
     * Creates the notification builder, with its channel on Android O and above. It also deletes
     * any leftover file at apkPath so each download starts from an empty path.
     */
    public AppUpdater(Context context, String recommendFlag, String memo, String downloadUrl) {
        this.context = context;
        updateMode = recommendFlag;
        updateInfo = memo;
        this.downloadUrl = downloadUrl;
        // 获取NotificationManager实例
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Update Channel", importance);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        // The file sits in the .citytoken folder at the root of external storage.
        apkPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".citytoken/temp.apk";
        FileUtils.deleteFile(apkPath);
    }

    /**
     * Runs chmod as a separate process through Runtime.exec and returns without waiting for it; a
     * failure to start it is printed and ignored.
     */
    public static void setFilePermissions(String permission, String absolutePath) {
        try {
            String command = "chmod " + permission + " " + absolutePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate() {
        if (updateMode.equals("1")) {
            showUpdatePopup(true);
        } else if (updateMode.equals("2")) {
            showUpdatePopup(false);
        }
    }

    /**
     * The popup is created once, so the cancel-button choice of the first call sticks. It is
     * centred over the activity's decor view, or over a freshly inflated fragment_home view when
     * the context is not an Activity.
     */
    private void showUpdatePopup(boolean showCancel) {
        if (updatePopup == null) {
            updatePopup = new AdPopWindow(context, new UpdateClickListener(), showCancel, updateInfo);
        }
        if (!updatePopup.isShowing()) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View mainView = context instanceof Activity
                    ? ((Activity) context).getWindow().getDecorView()
                    : mInflater.inflate(R.layout.fragment_home, null);
            updatePopup.showAtLocation(mainView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Sets the file mode, then opens the file with ACTION_VIEW as a package archive. From API 24
     * the file is exposed through the app's FileProvider authority with read permission granted;
     * before that it is passed as a plain file URI.
     */
    private void installApk() {
        setFilePermissions("777", apkPath);
        File apkFile = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider", apkFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, apkUri);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        // Right after the installer is started, the notification is removed and the process is
        // ended.
        context.startActivity(intent);
        notificationManager.cancel(3);
        // 安装app时退出app
        exitApp();
    }

    private void exitApp() {
        System.gc();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public void showToast(int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static final String CHANNEL_ID = "updateChannel";

    /**
     * Cancel only dismisses the popup. Update closes it in mode "1" but leaves it up in mode "2"
     * so the handler can show progress. Each tap starts a new DownloadTask.
     */
    private class UpdateClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel_btn) {
                updatePopup.dismiss();
            } else if (v.getId() == R.id.btn_update) {
                if (updateMode.equals("1")) {
                    updatePopup.dismiss();
                }
                new DownloadTask().execute(downloadUrl);
            }
        }
    }
}
