/*
 * Lists certificates, each row with a check box, a name and a view button, and hands both actions
 * to an OnCertificateActionListener. The adapter never changes an entity's checked flag itself:
 * tapping the check area reports the requested new state. On every bind the box is set from
 * isChecked, so a refreshed row shows whatever flag the listener left on the entity. Rows are
 * recycled through a holder tag.
 */
package com.pelrinex.citytoken.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.entity.OneCardCertificatesEntity;
import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;

import java.util.List;

public class OneCardCertificateAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<OneCardCertificatesEntity> certificates;
	private CertificateHolder holder;
	private OnCertificateActionListener actionListener;

	public OneCardCertificateAdapter(Context context, List<OneCardCertificatesEntity> certificates) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.certificates = certificates;
	}
	
    @Override
    public int getCount() {
    	return this.certificates != null ? this.certificates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return this.certificates != null ? this.certificates.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0L;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_zjlsitem, parent, false);
            holder = new CertificateHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.rbtn_zjitem);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_zjitem);
            holder.viewButton = (ImageButton) convertView.findViewById(R.id.btn_viewzj);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.ll_check);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.rbtn_zjitem);
            convertView.setTag(holder);
        } else {
            holder = (CertificateHolder) convertView.getTag();
        }
        final OneCardCertificatesEntity certificate = certificates.get(position);
        // A null entry clears the text, unchecks the box and drops both listeners, so a recycled
        // row cannot act on a previous certificate.
        if(null == certificate) {
        	holder.nameView.setText("");
        	holder.checkBox.setChecked(false);
        	holder.checkLayout.setOnClickListener(null);
        	holder.viewButton.setOnClickListener(null);
        	return convertView;
        }
        // The name and code are joined with no separator, so "Permit" and "A1" show as "PermitA1".
        holder.nameView.setText(certificate.getContentName() + certificate.getCode());
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    LogUtil.i("fw", "currnetitem.isChecked()=" + certificate.isChecked());
                    // Passes the opposite of the current flag, so a checked entity reports false
                    // and an unchecked one true. The entity is captured when the row is bound, so
                    // the listener receives that same object.
                    actionListener.onCertificateCheck(certificate, (!certificate.isChecked()));
                }
            }
        });
        // The box is set from the entity on every bind, so a recycled row shows this certificate's
        // state rather than its previous one.
        holder.checkBox.setChecked(certificate.isChecked());
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) {
                    actionListener.onCertificateClick(certificate);
                }
            }
        });
        return convertView;
    }

	 static class CertificateHolder {
		  TextView nameView;
          ImageButton viewButton;
          CheckBox checkBox;
          LinearLayout checkLayout;
    }
	 
	 /**
	  * Until a listener is set, or if null is set, taps on both the check area and the view button
	  * do nothing.
	  */
	 public void setActionListener(OnCertificateActionListener actionListener) {
         this.actionListener = actionListener;
     }
	 
	 public static interface OnCertificateActionListener {
	     public void onCertificateClick(OneCardCertificatesEntity e);
	     
	     /**
	      * ischecked is the state the tap asks for, not the entity's current state.
	      */
	     public void onCertificateCheck(OneCardCertificatesEntity e, boolean ischecked);
	 }
}
