/*
 * A list row that shows a vehicle type's image, name and remark, holds a type code plus two
 * caller-set strings, and keeps a checked flag that flips when its check image is tapped. Each
 * time it is attached to a window, it fades in while sliding from one full width to the left over
 * one second. After that it either runs a one-second drawable crossfade on the check image or
 * skips it, depending on the flag from setCheckBoxVisibility. Then it posts a Handler message that
 * passes the row's type to the optional AnimationEndListener. That callback comes about one second
 * after the slide ends when the check image is shown, and on the next message-loop turn otherwise.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

public class FamilyTypeItemView extends LinearLayout implements View.OnClickListener{

    private Context context;

    /** 车辆类型*/
    private int type;

    /**车牌号*/
    private String carType;

    /**发动机号*/
    private String fdjNumber;

    /** 车辆图片*/
    private ImageView typeImageView;

    /** 车辆名称*/
    private TextView typeNameView;

    /** 车辆描述*/
    private TextView remarkView;

    /** 是否已选中*/
    private boolean checked = true;

    /** 选中控件*/
    private ImageView checkBox;

    /**checkbox是否可见*/
    private boolean checkBoxVisible;

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ACTIVE = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_DONE = 5;

    public FamilyTypeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyTypeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Code-side constructor: it goes through the attribute constructor with null attrs so the
     * views are inflated first, then stores the type later passed to the listener. Views built
     * from XML keep type 0.
     */
    public FamilyTypeItemView(Context context, int type) {
        this(context, null, 0);
        this.type = type;
    }

    private void initViews() {
        // Inflating with this as the root makes the layout's children direct children of this
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.adapter_family_no, this);
        typeImageView = (ImageView) findViewById(R.id.type_image_view);
        typeNameView = (TextView) findViewById(R.id.type_name_tv);
        remarkView = (TextView) findViewById(R.id.type_remark_tv);
        checkBox = (ImageView) findViewById(R.id.check_box);
        // Only the check image toggles the state; taps elsewhere on the row are not handled here.
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_box:
                // The flag starts true, so the first tap sets it false and shows the unselected
                // image. Until then, the check image is whatever the layout or the
                // end-of-animation transition put there.
                checked =  !checked;
                if (checked) {
                    checkBox.setImageResource(R.mipmap.band_push_checkbox_selected);
                } else {
                    checkBox.setImageResource(R.mipmap.band_push_checkbox_unselected);
                }
                break;
        }
    }

    public int getType() {
        return type;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getFDJNumber() {
        return fdjNumber;
    }

    public void setFDJNumber(String fdjnum) {
        this.fdjNumber = fdjnum;
    }

    public String getTypeName() {
        // Reads the displayed text and trims it, so surrounding spaces given to setTypeName are
        // not returned.
        return typeNameView.getText().toString().trim();
    }

    public String getRemark() {
        return remarkView.getText().toString().trim();
    }

    public void setTypeImage(int resId) {
        typeImageView.setImageResource(resId);
    }

    public void setTypeName(String typeName) {
        typeNameView.setText(typeName);
    }

    public void setRemark(String content) {
        remarkView.setText(content);
    }

    public void setCheckBoxVisibility(boolean visibility) {
        // Only stores the flag, which is read when the entry animation ends. To affect that run,
        // call it before the view is attached.
        checkBoxVisible = visibility;
    }

    public boolean getIsChecked() {
        return checked;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // true makes both animations share the set's interpolator, so the fade and the slide keep
        // the same timing curve.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        set.addAnimation(animation);

        // X starts at -1.0 times the view's own width and ends at 0, so a 300 px row starts 300 px
        // to the left. Y does not move.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);      //TranslateAnimation显示移动
        animation.setDuration(1000);
        set.addAnimation(animation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(checkBoxVisible){
                    checkBox.setVisibility(VISIBLE);

                    // The cast needs the resource to be a transition drawable;
                    // startTransition(1000) crossfades its first layer into the second over 1000
                    // ms.
                    TransitionDrawable transitionDrawable = (TransitionDrawable) getResources().getDrawable(R.drawable.expand_collapse);
                    checkBox.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(1000);
                    // The 1000 ms delay matches the crossfade, so the listener hears about it only
                    // after the check image has finished changing.
                    animationHandler.sendEmptyMessageDelayed(0,1000);
                }else{
                    // With no check image to reveal, the listener is notified as soon as the
                    // handler processes the message.
                    animationHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(set);
    }

    /**
     * Created with the view on the constructing thread's looper; the message's what value is not
     * inspected.
     */
    private Handler animationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(animationEndListener != null){
                // A null listener means the message is dropped with no effect.
                animationEndListener.onAnimationEnd2(type);
            }
        }
    };

    private AnimationEndListener animationEndListener;

    public void setAnimationEndListener(AnimationEndListener listener){
        this.animationEndListener = listener;
    }

    public interface AnimationEndListener{
        /**执行回调*/
        void onAnimationEnd2(int currenTab);
    }
}
