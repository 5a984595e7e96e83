/*
 * Renders work categories, each as a row with a name, an optional "all" link and a nested ListView
 * that previews at most MAX_PREVIEW_COUNT works through WorkListAdapter. Row views are recycled
 * through a WorkCategoryViewHolder kept in the view tag. The "all" link opens AllWorkActivity for
 * the category. Tapping a previewed work opens WorkHallGuideActivity with that work's fields as
 * extras.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.WorkCategoryEntity;
import com.pelrinex.citytoken.entity.WorkEntity;
import com.pelrinex.citytoken.ui.activity.AllWorkActivity;
import com.pelrinex.citytoken.ui.activity.WorkHallGuideActivity;
import com.pelrinex.citytoken.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 事项分类适配器
 */
public class WorkCategoryAdapter extends BaseAdapter {

    static class WorkCategoryViewHolder{
        TextView categoryNameView;
        TextView allButton;
        ListView workListView;
    }

    /**
     * Threshold for both showing the "all" link and cutting the nested preview list.
     */
    public static final int MAX_PREVIEW_COUNT = 3;

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<WorkCategoryEntity> categories;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private WorkCategoryViewHolder holder;

    public WorkCategoryAdapter(Context context,ArrayList<WorkCategoryEntity> categories){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        resources = this.context.getResources();
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories != null? this.categories.size():0;
    }

    @Override
    public Object getItem(int i) {
        return this.categories != null? this.categories.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.adapter_work_category,viewGroup,false);

            holder = new WorkCategoryViewHolder();

            holder.categoryNameView = (TextView) view.findViewById(R.id.work_category_name_tv);
            holder.allButton = (TextView) view.findViewById(R.id.all_tv);
            holder.workListView = (ListView) view.findViewById(R.id.work_list_view);

            view.setTag(holder);
        }else{
            holder = (WorkCategoryViewHolder) view.getTag();
        }

        final WorkCategoryEntity category = this.categories.get(i);
        if(category != null){

            holder.categoryNameView.setText(category.getName());

            // The category's number string is parsed here, and a value that is not an integer
            // throws NumberFormatException. With number "3" or more the link is shown, with "2" it
            // is hidden, and GONE also removes its space in the row.
            if(Integer.valueOf(category.getNumber()) >= MAX_PREVIEW_COUNT){
                holder.allButton.setVisibility(View.VISIBLE);
                // A fresh listener is set on every bind so a recycled row never opens the category
                // it showed earlier; the anonymous class reads the final category captured here.
                holder.allButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,AllWorkActivity.class);
                        intent.putExtra("serviceCatageId",category.getId());
                        intent.putExtra("serviceCatageName","全部服务");
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.allButton.setVisibility(View.GONE);
            }

            List<WorkEntity> works = category.getWorkList();

            if(works != null && works.size() > 0){
                holder.workListView.setVisibility(View.VISIBLE);

                List<WorkEntity> previewWorks = works;
                // With 5 works, subList(0, 3) shows the first three; with exactly 3 the sublist
                // equals the whole list; with 2 the full list is used. subList is a view backed by
                // the category's own list, not a copy.
                if(works.size() >= MAX_PREVIEW_COUNT){
                    previewWorks = works.subList(0 , MAX_PREVIEW_COUNT);
                }
                // A new nested adapter per bind replaces whatever the recycled row's ListView
                // showed before.
                WorkListAdapter adapter = new WorkListAdapter(context,previewWorks);
                holder.workListView.setAdapter(adapter);
                // Runs after setAdapter so it works with the preview rows just set on the nested
                // ListView.
                ViewUtil.fitListViewHeight(holder.workListView);
                holder.workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item comes back from the nested WorkListAdapter's getItem, so it is
                        // a WorkEntity from the preview list.
                        WorkEntity work = (WorkEntity) adapterView.getItemAtPosition(i);
                        if(work != null){
                            Intent intent = new Intent(context,WorkHallGuideActivity.class);
                            intent.putExtra("title",work.getName());
                            intent.putExtra("work_id",work.getId());
                            intent.putExtra("link_url",work.getLinkUrl());
                            intent.putExtra("apply_link_url",work.getApplyLinkUrl());
                            intent.putExtra("serviceState",work.getStatus());
                            context.startActivity(intent);
                        }
                    }
                });

            }else{
                // A category with a null or empty work list hides the nested list entirely.
                holder.workListView.setVisibility(View.GONE);
            }

        }

        return view;
    }
}
