/*
 * Shows a failure result screen with an error icon, filling the title bar and two text lines from
 * the titleStr, result_title and result_des extras. onCreate reads the extras and then calls
 * showResult. showResult fills the screen only when the Intent carries no action.
 */
package com.pelrinex.citytoken.ui.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.ui.widget.TitleBar;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.util.StringUtils;

public class CommonErrorActivity extends BaseCityActivity {

	@ViewInject(id = R.id.title_bar)
	private TitleBar titleBar;
	@ViewInject(id = R.id.result_img)
	private ImageView resultImage;
	@ViewInject(id = R.id.result_title_tv)
	private TextView resultTitleView;
	@ViewInject(id = R.id.result_des_tv)
	private TextView resultDescView;
	private String titleText;
	private String resultTitle;
	private String resultDesc;
	private String action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_error);
		// A null or blank action becomes "", the only value showResult acts on. An Intent with any
		// action leaves the layout's defaults in place.
		action=StringUtils.isBlank(getIntent().getAction())?"":getIntent().getAction();
		titleText = getIntent().getStringExtra("titleStr");
		resultTitle = getIntent().getStringExtra("result_title");
		resultDesc = getIntent().getStringExtra("result_des");
		showResult();
	}

	/**
	 * Subclasses can override this. Both text views are made visible here, and a missing extra
	 * leaves its view showing empty text.
	 */
	protected void showResult() {
		if ("".equals(action)) {
			titleBar.setTitle(titleText);
			resultImage.setImageDrawable(getResources().getDrawable(R.mipmap.commit_error_icon));
			resultTitleView.setVisibility(View.VISIBLE);
			resultTitleView.setText(resultTitle);
			resultDescView.setVisibility(View.VISIBLE);
			resultDescView.setText(resultDesc);
		}
	}
}
