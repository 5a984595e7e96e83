/*
 * Fetches the user's credit score once on creation and shows it as a counting number, a progress
 * gauge and a level label. handleMessage parses the score, level and maximum from the reply, caps
 * the shown score at the maximum, and reveals the score views. For any other result code it shows
 * the sample image and notice instead. animateScore counts the number up over three seconds and
 * sets the level text when it ends. Clicks open the credit records screen with the image and
 * balance extras, or one of three information pages.
 */
package com.pelrinex.citytoken.ui.activity.MyInfo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.ApiResult;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.util.CommonUtils;
import com.pelrinex.citytoken.util.ServerRequest;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.iflytek.mobileXCorebusiness.component.log.httputil.RequestData;
import com.pelrinex.citytoken.ui.activity.common.CommonHtmlActivity;
import com.pelrinex.citytoken.ui.widget.ProgressView;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCreditScoreActivity extends BaseCityActivity implements Handler.Callback, View.OnClickListener {
    @ViewInject(id = R.id.my_progress)
    private ProgressView scoreProgress;
    @ViewInject(id = R.id.right_function_text_1, methodName = "onClick", listenerName = "onClick")
    private TextView rightText;
    @ViewInject(id = R.id.iv_jump1, methodName = "onClick", listenerName = "onClick")
    private ImageView jumpIcon1;
    @ViewInject(id = R.id.iv_jump2, methodName = "onClick", listenerName = "onClick")
    private ImageView jumpIcon2;
    @ViewInject(id = R.id.iv_jump3, methodName = "onClick", listenerName = "onClick")
    private ImageView jumpIcon3;
    @ViewInject(id = R.id.iv_sample)
    private ImageView sampleImage;
    @ViewInject(id = R.id.tv_notice)
    private TextView noticeText;
    @ViewInject(id = R.id.tv_score)
    private TextView scoreText;
    @ViewInject(id = R.id.tv_level)
    private TextView levelText;

    private static final String LEVEL_NAMES[] = {"差", "中等", "良好", "优秀"};

    /**
     * Starts at -1. handleMessage reveals the score views only when the parsed value differs from
     * -1. A score of 0, which is the default passed for XYF, is still shown.
     */
    private float creditScore = -1;
    /**
     * Set from LEVEL, with "差" passed as the default. It is written to levelText only when the
     * count-up animation ends.
     */
    private String level = "";
    /**
     * Parsed from MAXSCORE, with "800" passed as the default. It caps the shown score and sets the
     * gauge maximum.
     */
    private float maxScore = 0;

    private String imgSrc = "";
    private String balance = "";

    private Handler handler;
    /**
     * Current value of the count-up. Each animation starts from this value, so a second call
     * continues from where the last one stopped instead of from zero.
     */
    private float animatedScore = 0;

    public static final String INFO_URL_1 = "http://news.portal.example/creditscore/info.html#1";
    public static final String INFO_URL_2 = "http://news.portal.example/creditscore/info.html#2";
    public static final String INFO_URL_3 = "http://news.portal.example/creditscore/info.html#3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredit_score);
        handler = new Handler(this);
        // The two extras are taken only as a pair, to be forwarded later to MyCreditActivity.
        if (getIntent() != null && getIntent().getStringExtra("imgSrc") != null && getIntent().getStringExtra("balance") != null) {
            imgSrc = getIntent().getStringExtra("imgSrc");
            balance = getIntent().getStringExtra("balance");
        }
        // The request is sent from onCreate, so the score loads once per creation of the activity.
        loadScore();
    }

    /**
     * Animates from animatedScore to targetScore over 3000 ms. Each frame writes the integer part
     * to scoreText, so 612.7 shows as 612.
     */
    public void animateScore(float targetScore) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(animatedScore, targetScore);
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // ease-out cubic
                float remaining = 1 - input;
                // At input 0.5, remaining is 0.5, so the output is 1 - 0.125 = 0.875. Seven
                // eighths of the distance is covered in half the time.
                return 1 - remaining * remaining * remaining;
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedScore = (float) animation.getAnimatedValue();
                scoreText.setText((int) animatedScore + "");
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the level text appears in that case
                // too.
                levelText.setText(level);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast before the code is checked, so every message sent to this handler must
        // carry an ApiResult.
        ApiResult apiResult = (ApiResult) msg.obj;
        switch (msg.what) {
            case 16:
                if ("0000".equals(apiResult.getResultCode())) {
                    // Float.parseFloat throws NumberFormatException if XYF or MAXSCORE holds
                    // non-numeric text. The third argument passed to getString is used as the
                    // fallback value.
                    creditScore = Float.parseFloat(JSONUtils.getString(apiResult.getResultData(), "XYF", "0"));
                    level = JSONUtils.getString(apiResult.getResultData(), "LEVEL", "差");
                    maxScore = Float.parseFloat(JSONUtils.getString(apiResult.getResultData(), "MAXSCORE", "800"));
                    if (creditScore != -1) {
                        sampleImage.setVisibility(View.GONE);
                        noticeText.setVisibility(View.GONE);
                        scoreText.setVisibility(View.VISIBLE);
                        levelText.setVisibility(View.VISIBLE);
                        // The shown value is capped at maxScore. With XYF 950 and MAXSCORE 800 the
                        // number counts to 800; with XYF 650 it counts to 650.
                        if (creditScore > maxScore) {
                            animateScore(maxScore);
                        } else {
                            animateScore(creditScore);
                        }
                        scoreProgress.setVisibility(View.VISIBLE);
                        // The gauge gets the same cap. setScore receives the value with its
                        // fraction dropped, so 799.9 becomes 799.
                        scoreProgress.setMaxCount(maxScore);
                        if (creditScore > maxScore) {
                            scoreProgress.setValue(maxScore);
                            scoreProgress.setScore((int) maxScore);
                        } else {
                            scoreProgress.setValue(creditScore);
                            scoreProgress.setScore((int) creditScore);
                        }
                    }
                } else {
                    // Any code other than "0000" hides the score, level and gauge and shows the
                    // sample image and notice.
                    sampleImage.setVisibility(View.VISIBLE);
                    noticeText.setVisibility(View.VISIBLE);
                    scoreText.setVisibility(View.GONE);
                    levelText.setVisibility(View.GONE);
                    scoreProgress.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 获取信用分数据
     */
    private void loadScore() {
        // The only query parameter is the ID card number under service code "L1018". Unlike the
        // web-view screens, no callback name is passed to ServerRequest.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("idcard", app.getIdCard());
        List<Map<String, String>> list = CommonUtils.toSingleEntryMaps(paramMap);
        String jsonStr = new Gson().toJson(list);
        RequestData requestData = CommonUtils.createRequestWithNewId("L1018", jsonStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "");
        params.put("data", new Gson().toJson(requestData));
        new ServerRequest(MyCreditScoreActivity.this, "", params, handler, 16,
                AppConstants.MODE_ONE, true, "获取数据...").send();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_function_text_1:
                // imgSrc and balance are forwarded as a pair. Their empty defaults are non-null,
                // so they still pass the extra check in MyCreditActivity.
                intent = new Intent(MyCreditScoreActivity.this, MyCreditActivity.class);
                intent.putExtra("imgSrc", imgSrc);
                intent.putExtra("balance", balance);
                startActivity(intent);
                break;
            case R.id.iv_jump1:
                // Each of the three info icons opens the same page at a different fragment, with
                // the same title.
                intent = new Intent(MyCreditScoreActivity.this, CommonHtmlActivity.class);
                intent.putExtra("title", "个人社会信用分");
                intent.putExtra("html", INFO_URL_1);
                startActivity(intent);
                break;
            case R.id.iv_jump2:
                intent = new Intent(MyCreditScoreActivity.this, CommonHtmlActivity.class);
                intent.putExtra("title", "个人社会信用分");
                intent.putExtra("html", INFO_URL_2);
                startActivity(intent);
                break;
            case R.id.iv_jump3:
                intent = new Intent(MyCreditScoreActivity.this, CommonHtmlActivity.class);
                intent.putExtra("title", "个人社会信用分");
                intent.putExtra("html", INFO_URL_3);
                startActivity(intent);
                break;
        }
    }
}
