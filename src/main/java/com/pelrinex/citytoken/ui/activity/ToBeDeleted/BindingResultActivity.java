/*
 * Shows the binding result screen, whose exit row closes it.
 */
package com.pelrinex.citytoken.ui.activity.ToBeDeleted;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseActivity;

public class BindingResultActivity extends BaseActivity {

    private RelativeLayout exitLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_result);
        exitLayout = (RelativeLayout) findViewById(R.id.seting_exit_layout);
        exitLayout.setOnClickListener(new ExitClickListener(this));
    }

    /**
     * A static nested class holding an explicit reference to the activity; its only action is
     * finishing it.
     */
    private static class ExitClickListener implements View.OnClickListener {
        private final BindingResultActivity activity;

        ExitClickListener(BindingResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
