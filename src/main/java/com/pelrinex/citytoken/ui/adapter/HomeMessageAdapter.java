/*
 * Binds message-center categories to list rows: name, time, latest title, an icon loaded by
 * Universal Image Loader, and an unread badge. Rows reuse their views through a holder stored in
 * the view tag. The badge is shown or hidden from the category's unread count string.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.MessageClassifyEntity;
import com.iflytek.android.framework.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 功能描述:消息中心产品列表 adapter
 */
public class HomeMessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MessageClassifyEntity> classifyList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The default head image stands in while loading, on failure and for an empty URL; images are
     * cached in memory only and decoded as RGB_565.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.me_unhead)
            .showImageOnFail(R.mipmap.me_unhead)
            .showImageForEmptyUri(R.mipmap.me_unhead)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    /**
     * Reassigned on every getView call; it is not tied to a particular position.
     */
    private HomeMessageHolder holder;

    public HomeMessageAdapter(Context pContext, List<MessageClassifyEntity> pClassifyList) {
        this.context = pContext;
        this.inflater = LayoutInflater.from(this.context);
        this.classifyList = pClassifyList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (this.classifyList != null) ? this.classifyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (this.classifyList != null) ? this.classifyList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a layout is inflated; recycled layouts carry their holder
        // as the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_home_message, parent, false);
            this.holder = new HomeMessageHolder();
            this.holder.titleText = (TextView) convertView.findViewById(R.id.message_title_tv);
            this.holder.timeText = (TextView) convertView.findViewById(R.id.message_time_tv);
            this.holder.subTitleText = (TextView) convertView.findViewById(R.id.message_sub_title_tv);
            this.holder.icon = (ImageView) convertView.findViewById(R.id.img_message);
            this.holder.noReadIcon = (ImageView) convertView.findViewById(R.id.message_noreadcount_img);
            this.holder.noReadCountText = (TextView) convertView.findViewById(R.id.message_noreadcount_tv);
            convertView.setTag(this.holder);
        } else {
            this.holder = (HomeMessageHolder) convertView.getTag();
        }

        MessageClassifyEntity messageClassifyEntity = this.classifyList.get(position);
        if(messageClassifyEntity != null) {
            this.holder.titleText.setText(messageClassifyEntity.getFwcName());
            this.holder.timeText.setText(messageClassifyEntity.getTime());
            this.holder.subTitleText.setText(messageClassifyEntity.getTitle());
            this.holder.noReadCountText.setText(messageClassifyEntity.getNoReadCount());
            // Loads the image by URL into the row's icon, with the placeholder handled by
            // displayOptions.
            this.imageLoader.displayImage(messageClassifyEntity.getImageUrl(), this.holder.icon, this.displayOptions);
            // A count of "0", or a null or blank count, hides both badge views, e.g. "3" shows
            // them; both branches set visibility so a recycled row never keeps the previous row's
            // badge.
            if("0".equals(messageClassifyEntity.getNoReadCount()) || StringUtils.isBlank(messageClassifyEntity.getNoReadCount())) {
                this.holder.noReadCountText.setVisibility(View.GONE);
                this.holder.noReadIcon.setVisibility(View.GONE);
            }else {
                this.holder.noReadCountText.setVisibility(View.VISIBLE);
                this.holder.noReadIcon.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    static class HomeMessageHolder {
        TextView titleText;

        TextView timeText;

        TextView subTitleText;

        TextView noReadCountText;

        ImageView icon;

        ImageView noReadIcon;
    }
}
