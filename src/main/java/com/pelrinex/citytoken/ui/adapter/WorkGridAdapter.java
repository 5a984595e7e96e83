/*
 * Supplies grid cells for a section's works, each cell showing a work's name and its icon loaded
 * through the shared Universal Image Loader. The layoutType given at construction picks one of two
 * cell layouts for every cell of that adapter. Cells are recycled through a WorkGridViewHolder
 * kept in the view tag.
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
import com.pelrinex.citytoken.entity.WorkEntity;

import java.util.ArrayList;

public class WorkGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<WorkEntity> workList;
    /**
     * Points at the holder of the cell currently being bound; reassigned on every getView call.
     */
    private WorkGridViewHolder holder;
    // 布局界面类型
    private int layoutType;


    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Falls back to me_unhead only for an empty URI and caches in memory and on disk. RGB_565
     * halves the per-pixel memory of ARGB_8888, and EXACTLY decodes to the view's size.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.me_unhead)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .build();

    public WorkGridAdapter(Context context,int layoutType, ArrayList<WorkEntity> workList){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.workList = workList;
        // 保存布局样式
        this.layoutType = layoutType;
    }

    static class WorkGridViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView statusView;
    }

    @Override
    public int getCount() {
        return this.workList != null? this.workList.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.workList != null? this.workList.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            // The layout type is fixed per adapter, so every recycled cell already has the right
            // layout.
            if(layoutType == 0){
                view = this.inflater.inflate(R.layout.item_work_gridview_type1,viewGroup,false);
            }else{
                view = this.inflater.inflate(R.layout.item_work_gridview_type2,viewGroup,false);
            }
            this.holder = new WorkGridViewHolder();
            this.holder.nameView = (TextView) view.findViewById(R.id.name_GridView);
            this.holder.iconView = (ImageView) view.findViewById(R.id.image_GridView);
            this.holder.statusView = (ImageView) view.findViewById(R.id.image_status_GridView);
            view.setTag(holder);
        }else{
            this.holder = (WorkGridViewHolder) view.getTag();
        }

        // Assumes the list is non-null here; getCount returns 0 for a null list, so the grid never
        // asks for a cell then.
        this.holder.nameView.setText(this.workList.get(i).getName());
        imageLoader.displayImage(this.workList.get(i).getAppImg(), this.holder.iconView,
                displayOptions);

        return view;
    }
}
