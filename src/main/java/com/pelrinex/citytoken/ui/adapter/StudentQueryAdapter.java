/*
 * Lists student application queries with the name, school, ID number, time, review status and an
 * optional remark. Rows are recycled through a holder tag. getView turns the status code into a
 * label and shows the remark block only when the remark is non-empty. A null list gives zero rows.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.StudentQueryEntity;

import java.util.ArrayList;

public class StudentQueryAdapter  extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<StudentQueryEntity> students;
	private StudentQueryHolder holder;

	public StudentQueryAdapter(Context context, ArrayList<StudentQueryEntity> students) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.students = students;
	}
	
	
    @Override
    public int getCount() {
        return this.students != null ? this.students.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.students != null ? this.students.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_xscquery, parent, false);
            holder = new StudentQueryHolder();
            holder.nameView  = (TextView) convertView.findViewById(R.id.txt_xsc_name);
            holder.schoolView  = (TextView) convertView.findViewById(R.id.txt_xsc_school);
            holder.idView  = (TextView) convertView.findViewById(R.id.txt_xsc_identitycard);
            holder.timeView  = (TextView) convertView.findViewById(R.id.txt_xsc_order);
            holder.statusView =(TextView) convertView.findViewById(R.id.txt_xsc_order7);
            holder.remarkView =(TextView) convertView.findViewById(R.id.txt_xsc_order8);
            holder.remarkLayout=(RelativeLayout) convertView.findViewById(R.id.rl_base_order3);
            convertView.setTag(holder);
        } else {
            holder = (StudentQueryHolder) convertView.getTag();
        }
        holder.nameView.setText(students.get(position).getStuName());
        holder.schoolView.setText(students.get(position).getStuSchool());
        holder.idView.setText(students.get(position).getStuId());
        holder.timeView.setText(students.get(position).getStuTime());
        
        // The status code must be non-null since equals is called on it. "0" shows pending review,
        // "1" approved and "2" rejected; any other code sets no status text.
        if(students.get(position).getStuStatus().equals("0")){
        	holder.statusView.setText("待审核");
        }else if(students.get(position).getStuStatus().equals("1")){
        	holder.statusView.setText("审核通过");
        }else if(students.get(position).getStuStatus().equals("2")){
        	holder.statusView.setText("审核不通过");
        }
        // The remark must be non-null. An empty remark hides the whole remark layout, and any
        // other value shows the layout and sets its text.
        if(students.get(position).getRemark().equals("")){
        	holder.remarkLayout.setVisibility(View.GONE);
        }else{
        	// VISIBLE is restored because a recycled row may have been hidden for an entry with no
        	// remark.
        	holder.remarkLayout.setVisibility(View.VISIBLE);
        	holder.remarkView.setText(students.get(position).getRemark());
        }
        
        return convertView;
    }

	 static class StudentQueryHolder {
		  	TextView nameView;
		  	TextView schoolView;
		  	TextView idView;
		  	TextView timeView;
		  	TextView statusView;
		  	TextView remarkView;
		  	RelativeLayout remarkLayout;
	    }
}
