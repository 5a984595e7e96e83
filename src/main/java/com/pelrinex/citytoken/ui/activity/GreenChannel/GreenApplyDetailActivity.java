/*
 * Shows the detail of one green-channel application. onCreate reads the application id from the
 * launching Intent and queues requestDetail, which sends a ServerRequest that carries this
 * activity's Handler and request code 16. handleMessage takes the reply, copies each JSON field
 * into a new GreenApplyDetailEntity kept in the detail field, and calls showDetail. showDetail
 * fills the injected views, turns status, reason and plate codes into labels, and loads pictures
 * through ImageLoader. onClick reads the same detail field to open ImagePagerActivity on a tapped
 * picture, so taps do nothing until a reply has been parsed, and a failed reply shows a toast and
 * closes the screen.
 */
package com.pelrinex.citytoken.ui.activity.GreenChannel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.entity.GreenApplyDetailEntity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.JSONUtils;
import com.iflytek.android.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绿色通道申请详情
 */
public class GreenApplyDetailActivity extends BaseCityActivity implements Handler.Callback,View.OnClickListener {

    @ViewInject(id = R.id.tv_value_qidian)
    private TextView qidianValue;
    /**
     * 终点地点
     */
    @ViewInject(id = R.id.rl_zhongdian)
    private RelativeLayout  zhongdianLayout;
    @ViewInject(id = R.id.tv_value_zhongdian)
    private TextView zhongdianValue;
    /**
     * 申请人姓名    联系方式
     */
    @ViewInject(id = R.id.rl_shenqingren)
    private RelativeLayout  shenqingrenLayout;
    @ViewInject(id = R.id.tv_value_shenqingren)
    private TextView shenqingrenValue;

    @ViewInject(id = R.id.rl_shenqingdianhua)
    private RelativeLayout  shenqingdianhuaLayout;
    @ViewInject(id = R.id.tv_value_shenqingdianhua)
    private TextView shenqingdianhuaValue;
    /**
     * 当事人姓名  电话
     */
    @ViewInject(id = R.id.rl_dsrxm)
    private RelativeLayout  dsrxmLayout;
    @ViewInject(id = R.id.tv_value_dsrxm)
    private TextView dsrxmValue;

    @ViewInject(id = R.id.rl_dsrdh)
    private RelativeLayout  dsrdhLayout;
    @ViewInject(id = R.id.tv_value_dsrdh)
    private TextView dsrdhValue;
    /**
     * 证明截图
     */
    @ViewInject(id = R.id.rl_zmpictitle)
    private RelativeLayout  zmpicTitleLayout;
    @ViewInject(id = R.id.tv_value_zmpic)
    private TextView zmpicValue;
    @ViewInject(id = R.id.rl_zmpic)
    private RelativeLayout  zmpicLayout;
    /**
     * The three proof-picture views share onClick, which builds one gallery list from every
     * non-empty slot, so the index sent for a tap depends on which of the other slots are filled.
     */
    @ViewInject(id = R.id.img_value_zmpic1,listenerName = "onClick",methodName = "onClick")
    private ImageView zmpic1Image;
    @ViewInject(id = R.id.img_value_zmpic2,listenerName = "onClick",methodName = "onClick")
    private ImageView zmpic2Image;
    @ViewInject(id = R.id.img_value_zmpic3,listenerName = "onClick",methodName = "onClick")
    private ImageView zmpic3Image;

    /**
     * 报警电话
     */
    @ViewInject(id = R.id.rl_bjdh)
    private RelativeLayout bjdhLayout;
    @ViewInject(id = R.id.tv_value_bjdh)
    private TextView bjdhValue;
    /**
     * 提报时间
     */
    @ViewInject(id = R.id.rl_tbtime)
    private RelativeLayout  tbtimeLayout;
    @ViewInject(id = R.id.tv_value_tbtime)
    private TextView tbtimeValue;
    /**
     * 处理时间
     */
    @ViewInject(id = R.id.rl_cltime)
    private RelativeLayout  cltimeLayout;
    @ViewInject(id = R.id.tv_value_cltime)
    private TextView cltimeValue;
    /**
     * 处理意见
     */
    @ViewInject(id = R.id.rl_clyj)
    private RelativeLayout  clyjLayout;
    @ViewInject(id = R.id.tv_value_clyj)
    private TextView clyjValue;
    @ViewInject(id = R.id.ll_detail2)
    private LinearLayout detail2Layout;

    /**
     * Set in onCreate with this activity as its Callback and handed to ServerRequest, so replies
     * reach handleMessage on the thread that created it, the main thread.
     */
    private Handler handler;
    @ViewInject(id = R.id.rl_bianhao)
    private RelativeLayout  bianhaoLayout;
    @ViewInject(id = R.id.tv_value_bianhao)
    private TextView bianhaoValue;
    @ViewInject(id = R.id.rl_pass)
    private RelativeLayout  passLayout;
    @ViewInject(id = R.id.tv_value_pass)
    private TextView passValue;
    @ViewInject(id = R.id.rl_time)
    private RelativeLayout  timeLayout;
    @ViewInject(id = R.id.tv_value_time)
    private TextView timeValue;
    @ViewInject(id = R.id.rl_yuanyin)
    private RelativeLayout  yuanyinLayout;
    @ViewInject(id = R.id.tv_value_yuanyin)
    private TextView yuanyinValue;
    @ViewInject(id = R.id.rl_zhuangtai)
    private RelativeLayout  zhuangtaiLayout;
    @ViewInject(id = R.id.tv_value_zhuangtai)
    private TextView zhuangtaiValue;

    @ViewInject(id = R.id.rl_cartyep)
    private RelativeLayout  carTypeLayout;
    @ViewInject(id = R.id.tv_value_cartyep)
    private TextView carTypeValue;
    @ViewInject(id = R.id.rl_carnumber)
    private RelativeLayout  carNumberLayout;
    @ViewInject(id = R.id.tv_value_carnumber)
    private TextView carNumberValue;
    @ViewInject(id = R.id.rl_xsz)
    private RelativeLayout  xszLayout;
    /**
     * Only one of xszImage and xszValue is visible at a time; showDetail picks the text view only
     * when getXsztp() is exactly "无".
     */
    @ViewInject(id = R.id.img_value_xszpic,listenerName = "onClick",methodName = "onClick")
    private ImageView xszImage;
    @ViewInject(id = R.id.tv_value_xszpic)
    private TextView xszValue;

    @ViewInject(id = R.id.rl_jsz)
    private RelativeLayout  jszLayout;
    /**
     * Paired with jszValue in the same way as the xsz views: the text shows for "无" and the image
     * shows for any other value.
     */
    @ViewInject(id = R.id.img_value_jszpic,listenerName = "onClick",methodName = "onClick")
    private ImageView jszImage;
    @ViewInject(id = R.id.tv_value_jszpic)
    private TextView jszValue;
    @ViewInject(id = R.id.rl_qidian)
    private RelativeLayout  qidianLayout;
    /**
     * A blank extra is stored as the empty string and sent to the server in that form.
     */
    private String greenChannelId = "";
    /**
     * Stays null until handleMessage parses a successful reply; showDetail returns early and each
     * onClick case breaks while it is null.
     */
    private GreenApplyDetailEntity detail = null;
    // 图片加载
    ImageLoader imageLoader = ImageLoader.getInstance();
    // 显示图片的配置
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.xiaoshengchu_home)
            .showImageOnFail(R.mipmap.xiaoshengchu_home)
            .showImageForEmptyUri(R.mipmap.xiaoshengchu_home)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_apply_detail);
        // Must exist before requestDetail runs, because the request hands this field to
        // ServerRequest as the reply target.
        handler=new Handler(this);
        // getStringExtra is called twice, once for the blank test and once for the value.
        greenChannelId = StringUtils.isBlank(getIntent().getStringExtra("greenChannelId"))?"":getIntent().getStringExtra("greenChannelId");
        // A Handler built without a Looper uses the current thread's looper, the main one here, so
        // the 0 ms post runs requestDetail after onCreate returns rather than inside it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                requestDetail(greenChannelId);
            }
        }, 0);
    }
    /**
     * Fills every row from detail and resolves coded values; codes it does not recognise are
     * either shown as they are or leave the view unchanged, as noted per block.
     */
    private void showDetail(){
        if(detail == null) return;
        bianhaoValue.setText(detail.getCheckid());
        passValue.setText(detail.getCheckpwd());
        timeValue.setText(detail.getFssj());
        // Reason codes "1" to "3" map to fixed labels; any other value, including the "无" default,
        // is shown as it arrives.
        if("1".equals(detail.getQksm())){
            yuanyinValue.setText("救助危急病人");
        }else if("2".equals(detail.getQksm())){
            yuanyinValue.setText("应急抢险");
        }else if("3".equals(detail.getQksm())){
            yuanyinValue.setText("突发紧急救助");
        }else{
            yuanyinValue.setText(detail.getQksm());
        }
        // Only "1" is coloured green. A state outside 0, 9, 1 and -1, such as the "无" default,
        // matches no branch and leaves the status text and colour as the layout set them.
        if("0".equals(detail.getState())){
            zhuangtaiValue.setText("待审核");
            zhuangtaiValue.setTextColor(getResources().getColor(R.color.red));
        }else if("9".equals(detail.getState())){
            zhuangtaiValue.setText("审核不通过");
            zhuangtaiValue.setTextColor(getResources().getColor(R.color.red));
        }else if("1".equals(detail.getState())){
            zhuangtaiValue.setText("审核通过");
            zhuangtaiValue.setTextColor(getResources().getColor(R.color.green));
        }else if("-1".equals(detail.getState())){
            zhuangtaiValue.setText("需提交补充材料");
            zhuangtaiValue.setTextColor(getResources().getColor(R.color.red));
        }
        // Plate types other than "01" and "02" leave carTypeValue untouched instead of showing the
        // raw code.
        if("01".equals(detail.getHpzl())){
            carTypeValue.setText("大型汽车");
        }else if("02".equals(detail.getHpzl())){
            carTypeValue.setText("小型汽车");
        }
        carNumberValue.setText(detail.getHphm());
        // The test is an exact match on "无", so an empty string takes the image branch and is
        // passed to ImageLoader as the URI.
        if("无".equals(detail.getXsztp())){
            xszValue.setVisibility(View.VISIBLE);
            xszImage.setVisibility(View.GONE);
        }else{
            xszValue.setVisibility(View.GONE);
            xszImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(detail.getXsztp(), xszImage, displayOptions);
        }
        if("无".equals(detail.getJsztp())){
            jszValue.setVisibility(View.VISIBLE);
            jszImage.setVisibility(View.GONE);
        }else{
            jszValue.setVisibility(View.GONE);
            jszImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(detail.getJsztp(), jszImage, displayOptions);
        }
        /**
         * 起点地点       终点地点
         */
        qidianValue.setText(detail.getQsdd());
        zhongdianValue.setText(detail.getMddd());
        /**
         * 申请人姓名     联系方式
         */
        shenqingrenValue.setText(detail.getSqrxm());
        shenqingdianhuaValue.setText(detail.getSjhm());
        /**
         * 当事人姓名     电话
         */
        dsrxmValue.setText(detail.getDsrxm());
        dsrdhValue.setText(detail.getDsrdh());
        /**
         * 证明截图
         */
        if("无".equals(detail.getTpdz1()) && "无".equals(detail.getTpdz2()) && "无".equals(detail.getTpdz3())){
            zmpicValue.setVisibility(View.VISIBLE);
            zmpicLayout.setVisibility(View.GONE);
        }else {
            zmpicValue.setVisibility(View.GONE);
            zmpicLayout.setVisibility(View.VISIBLE);
            if("无".equals(detail.getTpdz1()) || StringUtils.isBlank(detail.getTpdz1())){
                zmpic1Image.setVisibility(View.GONE);
            }else{
                zmpic1Image.setVisibility(View.VISIBLE);
                imageLoader.displayImage(detail.getTpdz1(), zmpic1Image, displayOptions);
            }
            if("无".equals(detail.getTpdz2()) || StringUtils.isBlank(detail.getTpdz2())){
                zmpic2Image.setVisibility(View.GONE);
            }else{
                zmpic2Image.setVisibility(View.VISIBLE);
                imageLoader.displayImage(detail.getTpdz2(), zmpic2Image, displayOptions);
            }
            if("无".equals(detail.getTpdz3()) || StringUtils.isBlank(detail.getTpdz3())){
                zmpic3Image.setVisibility(View.GONE);
            }else{
                zmpic3Image.setVisibility(View.VISIBLE);
                imageLoader.displayImage(detail.getTpdz3(), zmpic3Image, displayOptions);
            }
        }
        /**
         * 报警电话
         */
        bjdhValue.setText(detail.getBjdh());
        /**
         * 提报时间
         */
        tbtimeValue.setText(detail.getCjsj());
        /**
         * 处理时间
         */
        cltimeValue.setText(detail.getClsj());
        /**
         * 处理意见
         */
        clyjValue.setText(detail.getClyj());
        // A pending application (state "0") hides the submission-time, processing-time and opinion
        // rows; every other state, unknown ones included, shows them.
        if("0".equals(detail.getState())){
            cltimeLayout.setVisibility(View.GONE);
            clyjLayout.setVisibility(View.GONE);
            tbtimeLayout.setVisibility(View.GONE);
        }else{
            cltimeLayout.setVisibility(View.VISIBLE);
            clyjLayout.setVisibility(View.VISIBLE);
            tbtimeLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returning false lets Handler fall back to its own handleMessage, which does nothing for a
     * plain Handler, so this callback does all the work.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The cast runs before the what check, so every message sent to this handler has to carry
        // an ApiResult.
        ApiResult result = (ApiResult)msg.obj;
        if(msg.what == 16){
            // A "0000" code with non-blank data is the only path to showDetail. Any other code, or
            // a success code with blank data, shows a toast and finishes the activity.
            if("0000".equals(result.getResultCode()) && !StringUtils.isBlank(result.getResultData())){
                String response = result.getResultData().toString();
                // A new entity replaces any earlier one. Every getString call passes "无" as its
                // third argument, the same placeholder that showDetail and onClick test for to
                // mean no value or no picture.
                detail = new GreenApplyDetailEntity();
                detail.setId(JSONUtils.getString(response, "id", "无"));
                detail.setHpzl(JSONUtils.getString(response, "hpzl", "无"));
                detail.setHphm(JSONUtils.getString(response, "hphm", "无"));
                detail.setQsdd(JSONUtils.getString(response, "qsdd", "无"));
                detail.setMddd(JSONUtils.getString(response,"mddd","无"));
                detail.setFssj(JSONUtils.getString(response,"fssj","无"));
                detail.setDsrxm(JSONUtils.getString(response,"dsrxm","无"));
                detail.setDsrdh(JSONUtils.getString(response,"dsrdh","无"));
                detail.setQksm(JSONUtils.getString(response,"qksm","无"));
                detail.setBjdh(JSONUtils.getString(response,"bjdh","无"));
                detail.setSqrxm(JSONUtils.getString(response,"sqrxm","无"));
                detail.setSjhm(JSONUtils.getString(response,"sjhm","无"));
                detail.setJsztp(JSONUtils.getString(response,"jsztp","无"));
                detail.setXsztp(JSONUtils.getString(response,"xsztp","无"));
                detail.setTpdz1(JSONUtils.getString(response,"tpdz1","无"));
                detail.setTpdz2(JSONUtils.getString(response,"tpdz2","无"));
                detail.setTpdz3(JSONUtils.getString(response,"tpdz3","无"));
                detail.setCheckid(JSONUtils.getString(response,"checkid","无"));
                detail.setCheckpwd(JSONUtils.getString(response,"checkpwd","无"));
                detail.setState(JSONUtils.getString(response,"state","无"));
                detail.setClr(JSONUtils.getString(response,"clr","无"));
                detail.setClip(JSONUtils.getString(response,"clip","无"));
                detail.setClsj(JSONUtils.getString(response,"clsj","无"));
                detail.setClyj(JSONUtils.getString(response,"clyj","无"));
                detail.setCjsj(JSONUtils.getString(response,"cjsj","无"));
                detail.setZmclsj(JSONUtils.getString(response,"zmclsj","无"));
                detail.setThirdPartyId(JSONUtils.getString(response,"thirdPartyId","无"));
                showDetail();
            }else{
                BaseToast.showToastNotRepeat(this, "信息获取失败...", 2000);
                this.finish();
            }
        }
        return false;
    }

    /**
     * Each tap rebuilds the picture list from detail and opens ImagePagerActivity with the list
     * under "image_urls" and the start position under "image_index".
     */
    @Override
    public void onClick(View v) {
        // Built fresh on each tap, so the gallery only holds the pictures of the entity parsed
        // last.
        ArrayList<String> imgList = new ArrayList<String>();
        Intent intent = null;
        switch(v.getId()){
            case R.id.img_value_zmpic1:
            case R.id.img_value_zmpic2:
            case R.id.img_value_zmpic3:
                // Taps that arrive before a reply has been parsed are ignored.
                if(detail == null) {break;}
                if(!"无".equals(detail.getTpdz1()) && !StringUtils.isBlank(detail.getTpdz1())){
                    imgList.add(detail.getTpdz1());
                }
                if(!"无".equals(detail.getTpdz2()) && !StringUtils.isBlank(detail.getTpdz2())){
                    imgList.add(detail.getTpdz2());
                }
                if(!"无".equals(detail.getTpdz3()) && !StringUtils.isBlank(detail.getTpdz3())){
                    imgList.add(detail.getTpdz3());
                }
                intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgList);
                // The index is the tapped picture's place in the list, which skips empty slots.
                if(v.getId() == R.id.img_value_zmpic1){
                    // indexOf returns the first match. With tpdz1 as "无" and tpdz2 and tpdz3 as A
                    // and B, the list is [A, B] and a tap on picture 2 sends index 0. If tpdz2 and
                    // tpdz3 hold the same URL, a tap on picture 3 also sends index 0.
                    intent.putExtra("image_index", imgList.indexOf(detail.getTpdz1()));
                }else if(v.getId() == R.id.img_value_zmpic2){
                    intent.putExtra("image_index", imgList.indexOf(detail.getTpdz2()));
                }else if(v.getId() == R.id.img_value_zmpic3){
                    intent.putExtra("image_index", imgList.indexOf(detail.getTpdz3()));
                }
                startActivity(intent);
                break;
            case R.id.img_value_xszpic:
                // Unlike the proof pictures, this check rejects only "无", so a blank value still
                // opens a one-picture gallery at index 0.
                if(detail == null || "无".equals(detail.getXsztp())) {break;}
                imgList.add(detail.getXsztp());
                intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgList);
                intent.putExtra("image_index", 0);
                startActivity(intent);
                break;
            case R.id.img_value_jszpic:
                // Same rule as the xsz case: any value other than "无" opens a gallery holding just
                // that picture.
                if(detail == null || "无".equals(detail.getJsztp())) {break;}
                imgList.add(detail.getJsztp());
                intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("image_urls", imgList);
                intent.putExtra("image_index", 0);
                startActivity(intent);
                break;
        }
    }
    /**
     * Puts the id in a map, turns it into a list of single-entry maps with
     * CommonUtils.toSingleEntryMaps, and serialises that list with Gson into a RequestData from
     * createRequestWithNewId. That RequestData is serialised again under "data" next to "key", so
     * the payload is JSON nested inside JSON.
     */
    private void requestDetail(String greenChannelId){
        Map<String,String> mapUserServer = new HashMap<String,String>();
        mapUserServer.put("greenChannelId", greenChannelId);
        List<Map<String,String>> mapList = CommonUtils.toSingleEntryMaps(mapUserServer);
        RequestData requestData =CommonUtils.createRequestWithNewId("L1013",new Gson().toJson(mapList));
        Map<String,String> mapRequest = new HashMap<String,String>();
        mapRequest.put("key","YOUR_CLIENT_KEY");
        mapRequest.put("data", new Gson().toJson(requestData));
        // The 16 passed here has to match the msg.what test in handleMessage, or the reply is
        // dropped without being shown.
        new ServerRequest(this, AppConstants.url("https://service.example/mserver/rest/ms/"),mapRequest, handler, 16, AppConstants.MODE_ONE, true, "信息提交中...").send();
    }
}
