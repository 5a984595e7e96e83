/*
 * Lists work-knowledge types by name and marks one as selected with a red name and a visible icon,
 * while the others are dark gray with the icon hidden. The owner calls setSelectedPosition, which
 * stores the index and triggers a redraw so getView repaints each visible row against it. Rows are
 * recycled through a WorkKnowTypeViewHolder in the view tag.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.WorkKnowTypeEntity;

import java.util.ArrayList;

/**
 * WorkKnowTypeAdapter 办事大厅知道类型
 */
public class WorkKnowTypeAdapter extends BaseAdapter{

    static class WorkKnowTypeViewHolder{
        TextView nameView;
        ImageView selectedIconView;
    }

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<WorkKnowTypeEntity> types;
    // 当前选择
    private int selectedPosition;
    private WorkKnowTypeViewHolder holder;

    public WorkKnowTypeAdapter(Context context,ArrayList<WorkKnowTypeEntity> types){
        this.context = context;
        this.resources = this.context.getResources();
        this.inflater = LayoutInflater.from(this.context);
        this.types = types;
    }

    /**
     * E.g. calling this with 2 turns row 2 red with its icon and resets the previously selected
     * row on redraw.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        // 重新刷新listview
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.types != null ? this.types.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.types != null ? this.types.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null){
            view = this.inflater.inflate(R.layout.adapter_work_know_type,viewGroup,false);

            this.holder = new WorkKnowTypeViewHolder();
            this.holder.nameView = (TextView) view.findViewById(R.id.type_name_tv);
            this.holder.selectedIconView = (ImageView) view.findViewById(R.id.current_type_icon);
            view.setTag(this.holder);
        }else{
            this.holder = (WorkKnowTypeViewHolder) view.getTag();
        }

        // Both branches set color, text and icon visibility, so a recycled row never keeps another
        // row's selected styling.
        if(this.selectedPosition == position){
            this.holder.nameView.setTextColor(this.resources.getColor(R.color.red_text_color));
            this.holder.nameView.setText(this.types.get(position).getTypeName());
            this.holder.selectedIconView.setVisibility(View.VISIBLE);
        }else{
            this.holder.nameView.setTextColor(this.resources.getColor(R.color.dark_gray_textcolor));
            this.holder.nameView.setText(this.types.get(position).getTypeName());
            this.holder.selectedIconView.setVisibility(View.GONE);
        }

        return view;
    }
}
