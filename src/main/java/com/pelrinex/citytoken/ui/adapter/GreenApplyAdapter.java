/*
 * Shows application records as rows of a check id and a colored review-state label. getView reuses
 * rows through a GreenApplyHolder tag. A null entry blanks both fields and returns early. The
 * state string picks the label text: "1" shows green "审核通过" and the other states show red. A
 * StateChangeListener can be stored through setListener.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.GreenApplyDetailEntity;

import java.util.List;

public class GreenApplyAdapter extends BaseAdapter {

	private Context context;
	private List<GreenApplyDetailEntity> applies;
	private LayoutInflater inflater;
	private GreenApplyHolder currentHolder;
	
	private StateChangeListener listener;

	public GreenApplyAdapter(Context context, List<GreenApplyDetailEntity> applies) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.applies = applies;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return applies != null ? applies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return applies != null ? applies.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart and callers have to go by
		// position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_greenapplyitem, parent, false);
			currentHolder = new GreenApplyHolder();
			currentHolder.checkIdText = (TextView) convertView.findViewById(R.id.tv_value_bianhao);
			currentHolder.statusText = (TextView) convertView.findViewById(R.id.tv_value_zhuangtai);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (GreenApplyHolder) convertView.getTag();
		}
		
		GreenApplyDetailEntity apply = applies.get(position);
		// Both fields are cleared because a recycled row may still hold another record's text.
		if (apply == null) {
			currentHolder.checkIdText.setText("");
			currentHolder.statusText.setText("");
			return convertView;
		}

		currentHolder.checkIdText.setText(apply.getCheckid());
		// State "1" is shown in green. "0", "-1" and "9" each get a label in red. Any other state
		// clears the label, so the reused view does not keep an earlier record's text.
		if ("1".equals(apply.getState())) {
			currentHolder.statusText.setText("审核通过");
			currentHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_color));
		} else {
			if ("0".equals(apply.getState())) {
				currentHolder.statusText.setText("待审核");
			} else if("-1".equals(apply.getState())){
				currentHolder.statusText.setText("需提交补充材料");
			} else if("9".equals(apply.getState())){
				currentHolder.statusText.setText("审核未通过");
			} else {
				currentHolder.statusText.setText("");
			}
			// The red color is set for every state other than "1", including the blank label, so a
			// row recycled from an approved record loses its green.
			currentHolder.statusText.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	/**
	 * Replaces any listener stored before; passing null clears it.
	 */
	public void setListener(StateChangeListener listener) {
		this.listener = listener;
	}

	public interface StateChangeListener {
	}

	/**
	 * Holder保存展示图，以优化效率
	 */
	static class GreenApplyHolder {
		TextView checkIdText;
		TextView statusText;
	}
}
