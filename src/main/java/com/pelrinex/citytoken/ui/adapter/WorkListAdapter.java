/*
 * Shows works as rows with a name and a status badge whose text and background come from the
 * work's status code. The category adapter uses it for its nested preview list and reads back
 * works through getItem for click handling. Row views are recycled through a WorkListViewHolder
 * kept in the view tag.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.WorkEntity;

import java.util.List;

/**
 * WorkListAdapter 办事列表适配器
 */
public class WorkListAdapter extends BaseAdapter {

    static class WorkListViewHolder{
        TextView statusView;
        TextView nameView;
    }

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Declared as List rather than ArrayList so a subList preview can be passed in directly.
     */
    private List<WorkEntity> works;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private WorkListViewHolder holder;

    public WorkListAdapter(Context context,List<WorkEntity> works){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.works = works;
    }


    @Override
    public int getCount() {
        return this.works != null? this.works.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.works != null ? this.works.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.adapter_work,viewGroup,false);

            holder = new WorkListViewHolder();
            holder.statusView = (TextView) view.findViewById(R.id.status_tv);
            holder.nameView = (TextView) view.findViewById(R.id.work_name_tv);

            view.setTag(holder);
        }else{
            holder = (WorkListViewHolder) view.getTag();
        }

        WorkEntity work = this.works.get(i);
        // A null work leaves the recycled row showing its previous content.
        if(work != null) {
            holder.nameView.setText(work.getName());

            String stateText = work.getStatus();

            // "1" maps to 预受理 on red and "2" to 可办理 on green. Any other code, including null or
            // "0", falls through to 可预约 on blue.
            if("1".equals(stateText)){
//              预受理
                holder.statusView.setText("预受理");
                holder.statusView.setBackgroundResource(R.mipmap.work_hall_red_btn_bg);
            }else if("2".equals(stateText)){
//              可办理
                holder.statusView.setText("可办理");
                holder.statusView.setBackgroundResource(R.mipmap.work_hall_green_btn_bg);
            }else{
//              可预约
                holder.statusView.setText("可预约");
                holder.statusView.setBackgroundResource(R.mipmap.work_hall_blue_btn_bg);
            }
        }
        return view;
    }
}
