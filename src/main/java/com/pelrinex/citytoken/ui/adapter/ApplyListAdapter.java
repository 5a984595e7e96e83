/*
 * Fills a ListView with application records: each row shows six ApplyInfo text fields in a
 * recycled layout. The state string given at construction applies to every row, and when it is "2"
 * all six texts are drawn in the search_hint color.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.ApplyInfo;

import java.util.ArrayList;

public class ApplyListAdapter extends BaseAdapter {

    /**
     * Shared by all getView calls and reassigned on each one, so it refers to the row that was
     * bound most recently.
     */
    private ApplyListHolder holder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ApplyInfo> applies;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Loading, failure and empty-URI images all use the same mipmap, cached in memory only and
     * decoded as RGB_565.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.work_knowledge_ad)
            .showImageOnFail(R.mipmap.work_knowledge_ad).showImageForEmptyUri(R.mipmap.work_knowledge_ad)
            .cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    /**
     * Fixed for the adapter's lifetime, so every row gets the same color choice and recycled rows
     * stay consistent without resetting the color.
     */
    private String state;

    public ApplyListAdapter(Context pContext, ArrayList<ApplyInfo> applyList, String pState) {
        this.context = pContext;
        this.inflater = LayoutInflater.from(this.context);
        this.applies = applyList;
        this.state = pState;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return (this.applies != null) ? this.applies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (this.applies != null) ? this.applies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout gets its views looked up once and stored as its tag; a recycled one reuses
        // the holder from its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_myapplylist_item, parent, false);
            this.holder = new ApplyListHolder();
            this.holder.nameRow = (RelativeLayout) convertView.findViewById(R.id.apply_name_rl);
            this.holder.nameText = (TextView) convertView.findViewById(R.id.apply_name_value_tv);
            this.holder.codeText = (TextView) convertView.findViewById(R.id.apply_bianhao_value_tv);
            this.holder.timeText = (TextView) convertView.findViewById(R.id.apply_shijian_value_tv);
            this.holder.orgText = (TextView) convertView.findViewById(R.id.apply_jigou_value_tv);
            this.holder.classText = (TextView) convertView.findViewById(R.id.apply_banji_value_tv);
            this.holder.costText = (TextView) convertView.findViewById(R.id.apply_feiyong_value_tv);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ApplyListHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row showing whatever it held before.
        ApplyInfo appyInfo = this.applies.get(position);
        if (appyInfo != null) {
            this.holder.nameText.setText(appyInfo.getName());
            this.holder.codeText.setText(appyInfo.getBianhao());
            this.holder.timeText.setText(appyInfo.getShijian());
            this.holder.orgText.setText(appyInfo.getJigou());
            this.holder.classText.setText(appyInfo.getBanji());
            this.holder.costText.setText(appyInfo.getFeiyong());
            // Only "2" changes the color; any other value, including null, keeps the layout's
            // default colors.
            if("2".equals(state)) {
                this.holder.nameText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
                this.holder.codeText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
                this.holder.timeText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
                this.holder.orgText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
                this.holder.classText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
                this.holder.costText.setTextColor(convertView.getResources().getColor(R.color.search_hint));
            }
        }

        return convertView;
    }

    static class ApplyListHolder {
        RelativeLayout nameRow;

        TextView nameText;

        TextView codeText;

        TextView timeText;

        TextView orgText;

        TextView classText;

        TextView costText;
    }
}
