package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.jobs.PaymentJobsTest.fromHome;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.list;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.call;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.server;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.ChooseOrModifyLifeFamilyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 经由 Maven 上的 base-adapter-helper（QuickAdapter）而别处未测的工作 */
@RunWith(RobolectricTestRunner.class)
public class ServedLibrariesJobsTest {

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // 39 首页（H5）以 jumpPage 打开“选择家庭”：列出用户的家庭
    @Test
    public void job39_familiesListedOnChooseFamily() throws Exception {
        CityTokenApplication app = loginRealName();
        call("M0326", "userId", app.getLoginUserId(), "groupName", "我家");
        call("M0326", "userId", app.getLoginUserId(), "groupName", "父母家");
        ListView rows = list(fromHome(ChooseOrModifyLifeFamilyActivity.class));
        TestBackend.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("我家", name(rows, 0));
        assertEquals("父母家", name(rows, 1));
    }

    private static String name(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.name)).getText().toString();
    }
}
