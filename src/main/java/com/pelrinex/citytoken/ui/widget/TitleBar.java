/*
 * Custom title bar that inflates widget_title_bar into itself. It sets up the back button, the
 * left and right function groups and the title from TitleBar styleable attributes. After the first
 * layout it sets the title width from the screen width and the measured back-button width. Clicks
 * on the back button, the first left image and the left text finish the hosting context, which
 * must be an Activity. Public setters change texts, images, visibility and listeners after
 * construction.
 */
package com.pelrinex.citytoken.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.util.ViewUtil;

/**
 * 自定义标题栏布局
 *
 * 标题（栏）控件
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for the Activity cast in onClick and the screen-size lookup.
     */
    private Context context;

    private View rootView;
    private TextView backText;// 左边返回按钮
    /**
     * Only meaningful after layout; set by ECMonitor.
     */
    private int backTextWidth;
    private TextView titleText; // 标题
    private LinearLayout leftLayout; // 左边功能布局
    private ImageView leftImage1; // 左边功能图片1
    private ImageView leftImage2; // 左边功能图片2
    private TextView leftText; // 左边功能文本
    private LinearLayout rightLayout; // 右边功能布局
    private ImageView rightImage1; // 右边功能图片1
    private ImageView rightImage2; // 右边功能图片2
    private TextView rightText; // 右边功能文本

    /**
     * Both shorter constructors delegate to the three-argument one, so initViews always runs.
     */
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(attrs);
    }

    /**
     * 初始化各个控件
     */
    private void initViews(AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's views to this RelativeLayout, so
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.widget_title_bar, this);
        backText = (TextView) findViewById(R.id.back_tv);
        titleText = (TextView) findViewById(R.id.title_tv);

        leftLayout = (LinearLayout) findViewById(R.id.left_function_layout);
        leftImage1 = (ImageView) findViewById(R.id.left_function_image_1);
        leftImage2 = (ImageView) findViewById(R.id.left_function_image_2);
        leftText = (TextView) findViewById(R.id.left_function_text_1);

        rightLayout = (LinearLayout) findViewById(R.id.right_function_layout);
        rightImage1 = (ImageView) findViewById(R.id.right_function_image_1);
        rightImage2 = (ImageView) findViewById(R.id.right_function_image_2);
        rightText = (TextView) findViewById(R.id.right_function_text_1);

        // With null attrs, as from the one-argument constructor, every read below returns its
        // default.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.TitleBar);
        if (ta != null) {

            // Index 0 defaults to true, so the back button shows unless turned off; it only gets
            // the finish listener when visible.
            if (ta.getBoolean(0, true)) {
                backText.setVisibility(View.VISIBLE);
                backText.setOnClickListener(this);
            } else {
                backText.setVisibility(View.GONE);
            }

            // Index 1 defaults to false, so the left group is hidden unless enabled. Inside it,
            // each image or text shows only if its attribute is set.
            if (ta.getBoolean(1, false)) {
                leftLayout.setVisibility(View.VISIBLE);
                Drawable image = ta.getDrawable(2);
                if (image != null) {
                    leftImage1.setVisibility(View.VISIBLE);
                    leftImage1.setImageDrawable(image);
                    leftImage1.setOnClickListener(this);
                } else {
                    leftImage1.setVisibility(View.GONE);
                }

                // The second left image gets no listener here.
                image = ta.getDrawable(3);
                if (image != null) {
                    leftImage2.setVisibility(View.VISIBLE);
                    leftImage2.setImageDrawable(image);
                } else {
                    leftImage2.setVisibility(View.GONE);
                }

                String text = ta.getString(4);
                if (!TextUtils.isEmpty(text)) {
                    leftText.setVisibility(View.VISIBLE);
                    leftText.setText(text);
                    leftText.setOnClickListener(this);
                } else {
                    leftText.setVisibility(View.GONE);
                }

            } else {
                leftLayout.setVisibility(View.GONE);
            }

            // None of the right-side views get a listener here; callers attach them with the
            // setters below.
            if (ta.getBoolean(5, false)) {
                rightLayout.setVisibility(View.VISIBLE);
                Drawable image = ta.getDrawable(6);
                if (image != null) {
                    rightImage1.setVisibility(View.VISIBLE);
                    rightImage1.setImageDrawable(image);
                } else {
                    rightImage1.setVisibility(View.GONE);
                }

                image = ta.getDrawable(7);
                if (image != null) {
                    rightImage2.setVisibility(View.VISIBLE);
                    rightImage2.setImageDrawable(image);
                } else {
                    rightImage2.setVisibility(View.GONE);
                }

                String text = ta.getString(8);
                if (!TextUtils.isEmpty(text)) {
                    rightText.setVisibility(View.VISIBLE);
                    rightText.setText(text);
                } else {
                    rightText.setVisibility(View.GONE);
                }

            } else {
                rightLayout.setVisibility(View.GONE);
            }


            // A missing or empty title keeps whatever text the layout defines.
            String title = ta.getString(9);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }

            // Every attribute has been read by this point; the array must not be touched after
            // recycle.
            ta.recycle();

            // The width monitor is only registered when attributes were obtained.
            ECMonitor monitor = new ECMonitor();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(monitor);
        }

    }

    //动态修改标题栏的宽度
    private class ECMonitor implements ViewTreeObserver.OnGlobalLayoutListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            // The back button's width is only known after layout, which is why this runs here.
            backTextWidth = backText.getWidth();
            int width = 0;
            // sw is the first value from ViewUtil.getScreenSize.
            int sw = ViewUtil.getScreenSize(context)[0];
            // From 1001 to 1900px: with a 150px back button, 1080 - 150*2*1.7 gives a 570px title.
            if (sw > 2000) {
                // With sw 2160 and a 150px back button: 2160 - 150*2*3.22 = 1194 after truncation.
                width = (int) (sw - backTextWidth * 2 * 3.22);
            } else if (sw > 1900) {
                // With sw 1920 and a 150px back button: 1920 - 825 = 1095.
                width = (int) (sw - backTextWidth * 2 * 2.75);
            } else if (sw > 1000) {
                width = (int) (sw - backTextWidth * 2 * 1.7);
            } else {
                // With sw 720 and a 100px back button: 720 - 100 = 620.
                width = sw - backTextWidth;
            }

            Logger.log("fw", "mBackTv==" +sw+"+"+ backTextWidth+"+"+width);
            // The fixed width plus centred gravity keeps the title centred, whatever the side
            // groups contain.
            titleText.setWidth(width);
            titleText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public String getTitle() {
        // Converts the displayed CharSequence, so styling spans are dropped.
        return titleText.getText().toString();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setRightImage1(int id) {
        rightImage1.setImageResource(id);
    }

    /**
     * Exposes the view itself for changes that have no setter.
     */
    public ImageView getmRightImage1() {
        return rightImage1;
    }

    /**
     * Each listener setter replaces the view's current listener. On the left text,
     * setLeftTextClickListener therefore removes the default finish behaviour.
     */
    public void setRightTextClickListener(OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public void setLeftTextClickListener(OnClickListener l) {
        leftText.setOnClickListener(l);
    }

    public void setRightImage1ClickListener(OnClickListener l) {
        rightImage1.setOnClickListener(l);
    }

    public void setRightImage2ClickListener(OnClickListener l) {
        rightImage2.setOnClickListener(l);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setLeftTextVisibility(int visibility) {
        leftText.setVisibility(visibility);
    }

    public void setLeftImage1Visibility(int visibility) {
        leftImage1.setVisibility(visibility);
    }

    public void setRightFunctionLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                ((Activity) context).finish();
                break;
            case R.id.left_function_image_1:
            case R.id.left_function_text_1:
                ((Activity) context).finish();
                break;
            default:
                break;
        }
    }

}
