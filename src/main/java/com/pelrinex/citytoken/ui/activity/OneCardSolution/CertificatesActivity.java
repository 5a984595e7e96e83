/*
 * Shows the electronic certificates the logged-in user may attach as materials, lets them open a
 * certificate's images and tick certificates, and hands the list back to the caller. onCreate
 * reads the key, the self flag and any list passed in. For the user's own case it binds that list
 * to the adapter and, when the list is empty, requests it from the server. Server replies arrive
 * in handleMessage: what 16 is the list query and what 17 is a single certificate download.
 * Tapping a row either reuses a zip already under imageDir or downloads one, and showImages
 * writes, unzips and opens the images. The next-step button returns the list with RESULT_OK.
 */
package com.pelrinex.citytoken.ui.activity.OneCardSolution;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.adapter.OneCardCertificateAdapter;
import com.pelrinex.citytoken.ui.widget.LoadingDialog;
import com.pelrinex.citytoken.ui.widget.ListViewInScrollView;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.FileUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity acts as the Handler callback for both ServerRequest replies, as the next-step
 * button's click listener, and as the adapter's listener for row taps and checkbox changes.
 */
public class CertificatesActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener, OneCardCertificateAdapter.OnCertificateActionListener {
    @ViewInject(id = R.id.tv_result)
    private TextView resultView;
    @ViewInject(id = R.id.lv_zjls)
    private ListViewInScrollView listView;
    @ViewInject(id = R.id.rl_zjls)
    private RelativeLayout listLayout;
    // 下一步
    @ViewInject(id = R.id.nextstep, methodName = "onClick", listenerName = "onClick")
    private Button nextStepButton;
    /**
     * Created in onCreate with this activity as its callback. Both requests pass it to
     * ServerRequest, so their replies are delivered to handleMessage on the main thread.
     */
    private Handler handler;
    /**
     * Shown only by downloadCertificate and dismissed only in the what 17 branch of handleMessage;
     * the list query relies on ServerRequest's own progress text instead.
     */
    private LoadingDialog loadingDialog;
    // 本人标志
    private String selfFlag = "";
    // 证照key
    private String cardKey = "";
    /**
     * Shared by the adapter, handleMessage and onClick. It starts as the list passed in under
     * "zjCode". Reply 16 refills it in place, so the adapter keeps pointing at the same instance.
     * It is set to null when the user is not acting for themself.
     */
    private List<OneCardCertificatesEntity> certificates = new ArrayList<OneCardCertificatesEntity>();
    private OneCardCertificateAdapter adapter;
    // 图片存储路径
    private static final String imageDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + ".appdata" + File.separator + "oneCardImg" + File.separator;
    /**
     * selectedCode must still hold the tapped code when the download reply arrives, because reply
     * 17 passes it straight to showImages; zipPath and picDir are recomputed from it there.
     */
    private String selectedCode = "", zipPath = "", picDir = "";
    /**
     * Maintained by updateCheckedList as a list of codes with no duplicates.
     */
    private ArrayList<String> checkedCodes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificates);
        handler = new Handler(this);
        loadingDialog = new LoadingDialog(CertificatesActivity.this, "信息获取中...", false,
                "");
        // getExtras() is dereferenced without a null check, so the activity expects to be started
        // with extras. A blank or missing "zjzKey" becomes "".
        cardKey = StringUtils.isBlank(getIntent().getExtras().getString("zjzKey")) ? "" : getIntent().getExtras().getString("zjzKey");
        LogUtil.i("fw", "zjzKey=" + getIntent().getExtras().getString("zjzKey"));
        // A blank or missing "isOneself" defaults to "0", which takes the privacy-notice branch
        // below.
        selfFlag = StringUtils.isBlank(getIntent().getExtras().getString(
                "isOneself")) ? "0" : getIntent().getExtras().getString(
                "isOneself");
        // This is an unchecked cast of whatever was serialized under "zjCode". A null list is
        // replaced with an empty one so the size check and the adapter can work with it.
        certificates = (List<OneCardCertificatesEntity>) getIntent().getSerializableExtra("zjCode");
        if (certificates == null) {
            certificates = new ArrayList<OneCardCertificatesEntity>();
        }
        // Only the exact value "1" shows the list; every other value hides it.
        if ("1".equals(selfFlag)) {
            resultView.setText("查询到您有可用证照如下，您可以勾选作为材料。");
            listLayout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            // Posting with zero delay runs the Runnable on the main thread after onCreate returns.
            // By then the adapter below is assigned, so a reply to the query can call
            // notifyDataSetChanged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 查询证照列表
                    if (certificates.size() == 0) {
                        // The query runs only when no list was passed in. A list previously
                        // returned through onClick and passed back in therefore keeps its checked
                        // states.
                        queryCertificates();
                    }
                }
            }, 0);

            // The adapter is given the same list instance that handleMessage later clears and
            // refills.
            adapter = new OneCardCertificateAdapter(CertificatesActivity.this, certificates);
            adapter.setActionListener(this);
            listView.setAdapter(adapter);
        } else {
            // With the list null, onClick returns a null "zjCode" to the caller.
            certificates = null;
            resultView.setText("为遵从保护隐私的原则，实名认证用户只能查询、调阅、使用本人（企业）的电子证照，不能查询、调阅、使用他人（企业）证照。");
            listLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both what values carry an ApiResult. getResultData() must be non-null, because toString
        // is taken before the switch.
        ApiResult result = (ApiResult) msg.obj;
        String dataStr = result.getResultData().toString();
        switch (msg.what) {
            case 16:
                // The list is cleared before parsing, so a failed or unparsable reply leaves it
                // empty rather than stale.
                certificates.clear();
                if ("0000".equals(result.getResultCode()) && !StringUtils.isBlank(dataStr)) {
                    try {
                        // 解析证件列表
                        JSONArray jsonArray = new JSONArray(dataStr);
                        // Entries with a blank "code" are skipped. The other fields use getString,
                        // which throws when a key is missing, and the outer catch then stops the
                        // loop. For example, with three entries where the second lacks
                        // "contentName", only the first is kept.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject certificateJson = jsonArray.getJSONObject(i);
                                OneCardCertificatesEntity entity = new OneCardCertificatesEntity();
                                String id = JSONUtils.getString(certificateJson,
                                        "code", "");
                                if (!StringUtils.isBlank(id)) {
                                    entity.setCode(id);
                                    entity.setContentCode(certificateJson
                                            .getString("contentCode"));
                                    entity.setContentName(certificateJson
                                            .getString("contentName"));
                                    entity.setHasCache(certificateJson
                                            .getString("hasCache"));
                                    // Every parsed entry starts unchecked and gets a fresh random
                                    // UUID.
                                    entity.setChecked(false);
                                    entity.setUuid(UUID.randomUUID().toString());
                                    certificates.add(entity);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This text is set only when the code is not "0000" or the data is blank. A
                    // reply holding an empty array leaves the earlier text unchanged.
                    resultView.setText("暂未从电子证照库中找到相关证照。");
                }
                // This runs for every what 16 outcome, including after a parse exception, so the
                // list view always reflects the cleared or refilled list.
                adapter.notifyDataSetChanged();
                break;
            case 17:
                // The dialog is dismissed before the result is examined, so no branch below leaves
                // it showing.
                if (loadingDialog != null && loadingDialog.isLoadingShowing()) {
                    loadingDialog.dismissLoading();
                }
                if ("0000".equals(result.getResultCode())) {
                    if (StringUtils.isBlank(dataStr)) {
                        BaseToast.showToastNotRepeat(CertificatesActivity.this, "下载证件失败，请稍后再试...", 2000);
                        return false;
                    }
                    try {
                        // dataStr is the encoded archive, which showImages decodes into
                        // imageDir/<code>.zip before unzipping it.
                        showImages(selectedCode, dataStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    BaseToast.showToastNotRepeat(CertificatesActivity.this,
                            result.getResultMessage(), 2000);
                }
                break;

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击下一步，返回证照列表
            case R.id.nextstep:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list is sent back with each entry's checked flag as set through
                // onCertificateCheck.
                bundle.putSerializable("zjCode", (Serializable) certificates);
                intent.putExtras(bundle);
                // 设置返回数据
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCertificateClick(OneCardCertificatesEntity item) {
        LogUtil.i("fw", "item.getCode()" + item.getCode());
        // The tap is handled only when CommonUtils.createFileIfAbsent reports true for tmp.jpg
        // inside imageDir; otherwise nothing happens.
        if (CommonUtils.createFileIfAbsent(imageDir + "tmp.jpg")) {
            this.selectedCode = item.getCode();
            // A cached flag of "true" plus an existing zip leads to showImages with an empty
            // string, which unzips the stored archive instead of writing one. Any other
            // combination downloads the certificate again.
            if ("true".equals(item.getHasCache())) {
                // 如果之前已经下载过，直接打开即可；如果没有下载过，下载后展示
                if (FileUtils.fileExists(imageDir + selectedCode + ".zip")) {
                    showImages(item.getCode(), "");
                } else {
                    downloadCertificate(item.getCode());
                }
            } else {
                downloadCertificate(item.getCode());
            }
        }
    }

    @Override
    public void onCertificateCheck(OneCardCertificatesEntity item, boolean isChecked) {
        LogUtil.i("fw", "isChecked=" + isChecked + "item.getCode()" + item.getCode());
        // Entries are matched by code and only the first match is updated; a later entry with the
        // same code keeps its old checked flag.
        for (OneCardCertificatesEntity entity : certificates) {
            if (entity.getCode().equals(item.getCode())) {
                entity.setChecked(isChecked);
                break;
            }
        }
        // Redraws the rows so the checkbox reflects the new flag.
        adapter.notifyDataSetChanged();
    }

    /**
     * When checked, the code is added if it is absent. When unchecked, the first matching code is
     * removed. tmp is the same list as checkedCodes, and the break right after remove ends the
     * for-each before its iterator sees the changed list.
     */
    private void updateCheckedList(OneCardCertificatesEntity entity, boolean checked) {
        Boolean flag = false;
        if (checked) {
            for (String code : checkedCodes) {
                if (code.equals(entity.getCode())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                checkedCodes.add(entity.getCode());
            }
        } else {
            ArrayList<String> tmp = checkedCodes;
            for (String code : tmp) {
                if (code.equals(entity.getCode())) {
                    tmp.remove(code);
                    break;
                }
            }
            checkedCodes = tmp;
        }
    }

    /**
     * 显示图片
     * @param code 证件代码
     * @param pngStr 图片数据字符串
     */
    private void showImages(String code, String pngStr) {
        ArrayList<String> images = new ArrayList<String>();
        this.selectedCode = code;
        // A blank code shows a toast and nothing is written or opened.
        if (StringUtils.isBlank(selectedCode)) {
            BaseToast.showToastNotRepeat(CertificatesActivity.this, "未选择到有效证件...", 2000);
            return;
        }
        // For code "A1", zipPath is imageDir + "A1.zip" and picDir is imageDir + "A1/".
        zipPath = imageDir + selectedCode + ".zip";
        picDir = imageDir + selectedCode + File.separator;
        // selectedCode comes from server data, so both paths are checked after canonicalisation. A
        // code such as "../x" resolves outside imageDir and is rejected with the same toast.
        if (!isInsideImageDir(zipPath) || !isInsideImageDir(picDir)) {
            BaseToast.showToastNotRepeat(CertificatesActivity.this, "未选择到有效证件...", 2000);
            return;
        }
        LogUtil.i("fw", "tmpPicPath=>" + picDir);
        File file = new File(zipPath);
        try {
            // With data, the archive is decoded to zipPath and unzipped into picDir. Without data,
            // it is unzipped only when picDir does not exist yet, so an already extracted folder
            // is reused as is.
            if (!StringUtils.isBlank(pngStr)) {
                // 保存到本地，保存成zip文件
                FileUtils.decodeAndWriteFile(pngStr, zipPath);
                FileUtils.unzipFileDeleteSource(file, picDir, false);
            } else if (!FileUtils.fileExists(picDir)) {
                FileUtils.unzipFileDeleteSource(file, picDir, false);
            }
        } catch (Exception e) {
            // Write and unzip failures are only logged; the directory listing below decides what
            // is shown.
            e.printStackTrace();
        }
        File[] tmpImgs = new File(picDir).listFiles();
        // listFiles returns null when picDir is missing or is not a directory, so both a missing
        // folder and an empty one show this toast.
        if (tmpImgs == null || tmpImgs.length == 0) {
            BaseToast.showToastNotRepeat(CertificatesActivity.this, "该证件文件夹为空...", 2000);
            return;
        }
        int len = tmpImgs.length;
        File tmpImg = null;
        for (int i = 0; i < len; i++) {
            tmpImg = tmpImgs[i];
            String fileName = tmpImg.getAbsolutePath().toLowerCase();
            // The test runs on the lower-cased absolute path, so any file whose path contains
            // "_1.jpg" is left out.
            if (fileName.contains("_1.jpg")) {
                continue;
            }
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex == -1) {
                continue;
            }
            // The extension is taken from the last dot, so "scan.back.PNG" yields ".png" and is
            // kept. A path whose last dot is in a folder name gives a suffix containing a
            // separator, which matches none of the extensions.
            String hzm = fileName.substring(dotIndex);
            if (hzm.equalsIgnoreCase(".jpg") || hzm.equalsIgnoreCase(".png") || hzm.equalsIgnoreCase(".jpeg")) {
                images.add("file://" + tmpImg.getAbsolutePath());
            }
        }
        Intent intent = new Intent(CertificatesActivity.this, ImagePagerActivity.class);
        // 图片url；或者图片的路径
        intent.putExtra("image_urls", images);
        // 当前位置
        intent.putExtra("image_index", 0);
        // 开始Activity，去查看大图
        startActivity(intent);

    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator to the base stops a
     * sibling such as "oneCardImgX" from matching. Because picDir's canonical form drops its
     * trailing separator, imageDir itself does not pass, while any child such as "oneCardImg/A1"
     * does. An IOException counts as outside.
     */
    private static boolean isInsideImageDir(String path) {
        try {
            String base = new File(imageDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 查找证照列表
     */
    private void queryCertificates() {
        // Sends the logged-in identity number, the certificate key from the intent and the device
        // id. The map goes through CommonUtils.toSingleEntryMaps and Gson into the body of request
        // code "L1006".
        Map<String, String> map = new HashMap<String, String>();
        // idcard:登录的身份证号码
        map.put("idcard", app.getIdentityNum());
        map.put("zzKey", cardKey);
        map.put("deviceToken", DeviceUtil.getDeviceId2(CertificatesActivity.this));
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils
                .createRequestWithNewId("L1006", new Gson().toJson(list));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(requestData));
        // The reply is posted to handler with what 16, which handleMessage parses into the
        // certificate list.
        ServerRequest request = new ServerRequest(CertificatesActivity.this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                16, AppConstants.MODE_ONE,
                true, "获取中...");
        request.send();
    }

    /**
     * 下载证照
     * @param code 证照代码
     */
    private void downloadCertificate(String code) {
        // The dialog is shown here and dismissed in the what 17 branch, on both success and
        // failure.
        if (loadingDialog != null) {
            loadingDialog.showLoading();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(map);
        RequestData requestData = CommonUtils
                .createRequestWithNewId("L1007", new Gson().toJson(list));
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "YOUR_APP_KEY");
        params.put("data", new Gson().toJson(requestData));
        // The reply is posted with what 17. Its data is the encoded archive that showImages writes
        // for selectedCode.
        ServerRequest request = new ServerRequest(CertificatesActivity.this,
                AppConstants.url("https://service.example/mserver/rest/ms/"), params, handler,
                17, AppConstants.MODE_ONE, false,
                "获取中...");
        request.send();
    }
}
