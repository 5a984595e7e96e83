/*
 * Supplies an expandable list in which each DriveScoreList is a group and each item in its
 * getDriveScoreItems list is a child. A group row switches its arrow and divider by expansion
 * state and shows the group title. A child row either shows one "no record found" message or the
 * item's getHPHM, getWFSJ and getWFKF values, and a divider is drawn only under the last child of
 * each group. Unlike the other list adapters, the groups list and every item list must be
 * non-null, because no call here checks for null.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.DriveScoreList;

import java.util.List;

public class DriveScoreAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<DriveScoreList> groups;

	public DriveScoreAdapter(Context context, List<DriveScoreList> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		// No null check: a null groups list throws here.
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getDriveScoreItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getDriveScoreItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids start again from zero in each group. hasStableIds returns false, so the list
		// does not rely on these ids staying the same.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		GroupHolder holder = null;
		if (convertView == null) {
			// Inflating with a null root means the layout_* attributes on the layout's root
			// element are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_drivinglicencescore_group, null);
			holder = new GroupHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.jt_img);
			holder.groupDividerImage = (ImageView) convertView.findViewById(R.id.img_fengefu);
			convertView.setTag(holder);
		}else
			holder = (GroupHolder) convertView.getTag();
		// Expanded groups show a down arrow and hide their divider; collapsed groups show a right
		// arrow and show it. Both branches set each view, so a recycled row never keeps the
		// previous state.
		if (isExpanded) {
			holder.arrowImage.setBackgroundResource(R.mipmap.file_down_arrow);
			holder.groupDividerImage.setVisibility(View.GONE);
		}else{
			holder.arrowImage.setBackgroundResource(R.mipmap.file_right_arrow);
			holder.groupDividerImage.setVisibility(View.VISIBLE);
		}
		holder.titleText.setText(groups.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_drivinglicencescore_child, null);
			holder = new ChildHolder();
			holder.carNumberText = (TextView) convertView
					.findViewById(R.id.tv_carNumber);
			holder.violationDateText = (TextView) convertView
					.findViewById(R.id.wfrq_tv);
			holder.deductionText = (TextView) convertView
					.findViewById(R.id.koufen_tv);
			holder.dividerImage = (ImageView) convertView
					.findViewById(R.id.img_fengefu);
			holder.dataContainer = (RelativeLayout) convertView.findViewById(R.id.havadata_rl);
			holder.noDataText = (TextView) convertView.findViewById(R.id.nodata);

			convertView.setTag(holder);
		}else
			holder = (ChildHolder) convertView.getTag();

		// The message is shown only when the group has exactly one item and that item reports
		// isNoData. A no-data item in a group of two or more is drawn with its normal fields.
		if (groups.get(groupPosition).getDriveScoreItems().size() == 1
				&& groups.get(groupPosition).getDriveScoreItems().get(childPosition).isNoData()) {
			holder.dataContainer.setVisibility(View.GONE);
			holder.noDataText.setVisibility(View.VISIBLE);
			holder.noDataText.setText("本周期暂未查询到您驾驶证的积分纪录！");
			// The color and size (14, in sp units for setTextSize(float)) are set on every bind
			// instead of being read from the layout.
			holder.noDataText.setTextColor(context.getResources().getColor(R.color.black));
			holder.noDataText.setTextSize(14);
		}else{
			holder.dataContainer.setVisibility(View.VISIBLE);
			holder.noDataText.setVisibility(View.GONE);
			holder.carNumberText.setText(groups.get(groupPosition).getDriveScoreItems().get(childPosition).getHPHM());
			holder.violationDateText.setText("违法日期："+groups.get(groupPosition).getDriveScoreItems().get(childPosition).getWFSJ());
			// The deduction is shown with a leading minus sign: a getWFKF value of "3" displays as
			// "-3".
			holder.deductionText.setText("-"+groups.get(groupPosition).getDriveScoreItems().get(childPosition).getWFKF());
		}

		// For a group with 3 children, only childPosition 2 (size − 1) shows the divider;
		// positions 0 and 1 hide it.
		if(childPosition == groups.get(groupPosition).getDriveScoreItems().size()-1){
		     holder.dividerImage.setVisibility(View.VISIBLE);
	    }
	    else{
	    	 holder.dividerImage.setVisibility(View.GONE);
	    }
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so the list does not send child clicks for them.
		return false;
	}

	class GroupHolder {
		TextView titleText;
		ImageView arrowImage;
		ImageView groupDividerImage;
	}

	class ChildHolder {
		TextView carNumberText;
		TextView violationDateText;
		TextView deductionText;
		ImageView dividerImage;
		RelativeLayout dataContainer;
		TextView noDataText;
	}
}
