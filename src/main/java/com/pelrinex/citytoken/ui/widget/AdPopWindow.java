/*
 * Builds full-screen popup windows with a transparent window background, in four forms chosen by
 * constructor: an update prompt with text and update/cancel buttons, a remote image ad loaded
 * through Universal Image Loader, a local drawable that closes when tapped, and a scrollable error
 * notice with a checkbox. Each constructor inflates its own layout and looks up only the views
 * that layout needs. The first two forms pass every click to the caller's listener, which must
 * tell the views apart by id. The last two forms dismiss themselves. updateDownloadProgress needs
 * an instance from the update-prompt constructor, the only one that assigns updateButton.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;

public class AdPopWindow extends PopupWindow {
    private View contentView;
    private Context context;
    private ImageView imageView, lineImage;
    private Button cancelButton, updateButton, extraButton;
    private RelativeLayout cancelLayout, titleLayout, checkboxLayout;
    private TextView titleText, contentText;
    private CheckBox checkBox;

    /**
     * Process-wide loader singleton; used only by the remote-image constructor.
     */
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * The same loading placeholder shows while loading, on failure and for an empty URI. Images
     * are cached in memory and on disc, and are decoded as RGB_565 (2 bytes per pixel, no alpha)
     * scaled to exactly fit the view.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.circle_loading).showImageOnFail(R.mipmap.circle_loading)
            .showImageForEmptyUri(R.mipmap.circle_loading).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .build();

    /**
     * Makes the button unclickable so a second tap cannot start another download; progress is not
     * clamped, so 42 shows as "下载中42%".
     */
    public void updateDownloadProgress(int progress) {
        updateButton.setClickable(false);
        updateButton.setText("下载中" + progress + "%");
    }

    /**
     * Update prompt: one listener receives clicks from the content text, the update button and the
     * cancel button.
     */
    public AdPopWindow(Context context, final OnClickListener listener,
                       boolean showCancel, String content) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.active_update_popwindow, null);
        this.setContentView(contentView);

        TextView contentTv = (TextView) contentView
                .findViewById(R.id.tv_content);
        updateButton = (Button) contentView.findViewById(R.id.btn_update);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);

        // Both dimensions MATCH_PARENT, so the window spans the whole screen and the inflated
        // layout decides where the dialog sits.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        // Fully transparent window background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        contentTv.setText(content);
        contentTv.setOnClickListener(listener);
        updateButton.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);


        // GONE also removes the cancel button from layout, not just from view.
        if (!showCancel) {
            cancelBtn.setVisibility(View.GONE);
        }

        this.update();
    }


    /**
     * Remote image ad: the caller's listener gets both the cancel tap and the image tap.
     */
    public AdPopWindow(Context context, final OnClickListener listener,
                       String contentImgUrl) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.active_ad_popwindow, null);
        this.setContentView(contentView);

        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        imageView = (ImageView) contentView.findViewById(R.id.img_active);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.update();

        // Loading is asynchronous; the placeholder stays until the image arrives, and a null or
        // empty URL keeps the placeholder.
        imageLoader.displayImage(contentImgUrl, imageView, displayOptions);
        cancelButton.setOnClickListener(listener);
        imageView.setOnClickListener(listener);
    }


    /**
     * Local image form: resId is set as the image view's background rather than its source, so it
     * stretches to the view bounds.
     */
    public AdPopWindow(Context context, int resId) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.adpopwindow, null);
        this.setContentView(contentView);

        imageView = (ImageView) contentView.findViewById(R.id.ad_iv);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        imageView.setBackgroundResource(resId);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // Any tap on the image closes the popup; no external listener is involved.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Error notice: the listener is a checked-change listener for the checkbox, not a click
     * listener; the title parameter is not applied to any view here.
     */
    public AdPopWindow(Context context, CompoundButton.OnCheckedChangeListener listener,
                       String title, String content) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.error_ad_popwindow, null);
        this.setContentView(contentView);

        titleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_title);
        titleText = (TextView) contentView.findViewById(R.id.txt_title);

        checkboxLayout = (RelativeLayout) contentView.findViewById(R.id.rl_checkbox);
        checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(listener);

        contentText = (TextView) contentView.findViewById(R.id.txt_content);
        // Lets long content scroll inside the text view instead of being cut off.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

        contentText.setText(content);

        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        cancelLayout = (RelativeLayout) contentView.findViewById(R.id.rl_cancel);
        lineImage = (ImageView) contentView.findViewById(R.id.img_line);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);


        // Focusable lets the window take key events.
        setFocusable(true);
        setOutsideTouchable(true);


        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        this.update();

        // Cancel closes the popup directly.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Clicks on the dialog's own parts are consumed so they do not reach the root view, which dismisses
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        lineImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        checkboxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        // Tapping the root closes the popup. Taps on the title, line, checkbox and cancel areas
        // stop at their own empty listeners instead.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

}
