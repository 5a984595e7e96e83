// Replaces com.iflytek.android.framework.base.BaseFragment (outside framework, not served).
package com.iflytek.android.framework.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/** onCreateView 返回的视图创建后注入 @ViewInject 字段。 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.inject(this, BaseFragment.class, view);
    }
}
