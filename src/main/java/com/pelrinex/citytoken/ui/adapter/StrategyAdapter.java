/*
 * Binds a list of StrategyEntity items to rows of the adapter_work_knowledge layout, one row per
 * item, showing title, time and a remote image. getView either inflates a new row and caches its
 * child views in a StrategyViewHolder stored as the row's tag, or reuses a recycled row by reading
 * that tag back. The image is loaded through the shared Universal Image Loader instance using the
 * displayOptions field.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.StrategyEntity;

import java.util.ArrayList;

/**
 * 攻略列表适配器
 */
public class StrategyAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<StrategyEntity> strategies;
    /**
     * Scratch holder reassigned on every getView call; it only points at the row currently being
     * bound, so it must not be relied on between calls.
     */
    private StrategyViewHolder holder;

    public StrategyAdapter(Context context,ArrayList<StrategyEntity> strategies){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.strategies = strategies;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks for no rows and getView is never
        // reached with a null list.
        return this.strategies != null? this.strategies.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.strategies != null? this.strategies.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no recycled row: inflate one with attachToRoot false (the
        // list view attaches it itself) and tag it with its holder.
        if(view == null){
            view = inflater.inflate(R.layout.adapter_work_knowledge,viewGroup,false);

            holder = new StrategyViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.title_tv);
            holder.timeView = (TextView) view.findViewById(R.id.time_tv);
            holder.imageView = (ImageView) view.findViewById(R.id.image_view);

            view.setTag(holder);
        }else{
            holder = (StrategyViewHolder) view.getTag();
        }

        // A null entity in the list leaves the recycled row showing whatever item it displayed
        // before.
        StrategyEntity entity = this.strategies.get(i);
        if(entity != null){
            holder.titleView.setText(entity.getTitle());
            holder.timeView.setText(entity.getTime());
            imageLoader.displayImage(entity.getImageUrl(), holder.imageView,
                    displayOptions);
        }

        return view;
    }

    static class StrategyViewHolder{
        TextView titleView;
        TextView timeView;
        ImageView imageView;
        TextView summaryView;
    }

    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Field initializers run before the constructor body. The same placeholder image covers
     * loading, failure and a missing URL. Images are cached in memory only, not on disk. RGB_565
     * uses 2 bytes per pixel instead of the 4 of ARGB_8888, and EXACTLY decodes to the target view
     * size.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.work_knowledge_ad)
            .showImageOnFail(R.mipmap.work_knowledge_ad)
            .showImageForEmptyUri(R.mipmap.work_knowledge_ad)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .build();
}
