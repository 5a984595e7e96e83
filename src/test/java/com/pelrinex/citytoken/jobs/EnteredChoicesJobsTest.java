/*
 * Robolectric tests that drive the app's activities against the test backend from BackendTestBase
 * and check where a user's choices end up: a car chosen on the push-binding page after
 * verification, a cancelled security switch, a family added from the add-car page, and the
 * car-service tabs. Each test opens one activity, then picks up the activity that step started
 * through helpers shared with the other job tests. Work that finishes later is waited for with
 * TestBackend.await before asserting. The private shown helper searches a window's view tree for
 * visible text, so tab content can be checked without knowing its layout.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.TestBackend.click;
import static com.pelrinex.citytoken.TestBackend.started;
import static com.pelrinex.citytoken.TestBackend.type;
import static com.pelrinex.citytoken.jobs.CarJobsTest.carHome;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.clickDialog;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.js;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.startsUnderTitle;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.LifeFamilyInfo;
import com.pelrinex.citytoken.ui.activity.AccountSetActivity;
import com.pelrinex.citytoken.ui.activity.CarServiceListActivity;
import com.pelrinex.citytoken.ui.activity.ChooseOrModifyLifeFamilyActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.CarService.AddCarActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.BandPushActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 用户的选择与输入：认证后勾选的推送绑定、取消的开关、添加车辆的亲属列表、车服务各页签 */
@RunWith(RobolectricTestRunner.class)
public class EnteredChoicesJobsTest extends BackendTestBase {
    // 实名认证完成 → 推送绑定页勾选的车辆提交后，车生活列出这辆车
    @Test
    public void tickedSubscriptionIsStored() throws Exception {
        loginRealName();
        Activity rz = open(new Intent(CityTokenApplication.getInstance(), AbsSmrzActivity.class)
                .putExtra("webUrl", "http://news.portal.example/topic/rzagain/v275/"));
        // The next line expects BandPushActivity to have been started, so this returnResult
        // request is the step that moves the flow on from the verification page.
        h5(rz, "baseComponents", "value_request", "{\"valueType\":\"returnResult\",\"rzType\":\"\"}");
        Activity push = open(started(BandPushActivity.class));
        // Each polling round advances the main looper by 500 ms so delayed posts can run; clicking
        // while into_btn is still disabled would do nothing.
        TestBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return push.findViewById(R.id.into_btn).isEnabled();
        });
        click(push, R.id.into_btn);
        started(HomeActivity.class);
        // carHome is called only after HomeActivity has started, so the car list below reflects
        // the submitted binding.
        Activity home = carHome();
        h5(home, "carComponents", "data", "carList");
        // js(home) is checked for null first because the page may not have evaluated any script
        // yet.
        TestBackend.await(() -> js(home) != null && js(home).contains("皖B12345"));
    }

    // 高安全验证开关：点“取消”或按返回，开关回到原状，重开设置页仍是原状
    @Test
    public void cancelledSwitchKeepsItsState() throws Exception {
        // The application is kept so the stored high-safety state can be read after both dialog
        // paths.
        CityTokenApplication app = loginRealName();
        Activity set = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
        CheckBox high = set.findViewById(R.id.high_settings_controlSwitch);
        // Precondition: after this login the switch starts checked, so any change would show as
        // unchecked.
        assertTrue(high.isChecked());
        high.performClick();
        assertTrue(clickDialog("取消"));
        assertTrue(high.isChecked());
        high.performClick();
        // This second path closes the dialog with the back key instead of a button, and idle then
        // runs the queued main-thread work before the checks.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(high.isChecked());
        assertTrue(!"0".equals(app.getHighSafetyState()));
        // A new AccountSetActivity reads the state again, so this shows that neither cancel path
        // saved a change.
        CheckBox again = Robolectric.buildActivity(AccountSetActivity.class).setup().get().findViewById(R.id.high_settings_controlSwitch);
        assertTrue(again.isChecked());
    }

    // 添加车辆页的亲属图标 → 新增家庭，再点开列出它
    @Test
    public void addCarRelativesListShowsNewFamily() throws Exception {
        loginRealName();
        Activity home = carHome();
        h5(home, "carComponents", "appClick", "carAdd");
        Activity add = open(next(home, AddCarActivity.class));
        click(add, R.id.right_function_image_1);
        Activity family = open(next(add, ChooseOrModifyLifeFamilyActivity.class));
        startsUnderTitle(family, R.id.jiating_et);
        type(family, R.id.jiating_et, "爸妈家");
        click(family, R.id.nextbtn);
        // The family page must finish before the icon is clicked again, so that the next open is a
        // new instance that loads the list afresh.
        TestBackend.await(family::isFinishing);
        click(add, R.id.right_function_image_1);
        ListView rows = open(next(add, ChooseOrModifyLifeFamilyActivity.class)).findViewById(R.id.listView);
        // The adapter fills later, so the test waits for exactly one row before reading item 0 as
        // a LifeFamilyInfo.
        TestBackend.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("爸妈家", ((LifeFamilyInfo) rows.getAdapter().getItem(0)).getName());
    }

    // 车服务：默认页签列出保养商家，美容、轮胎页签各列出自己的商家
    @Test
    public void eachCarServiceTabListsItsMerchants() throws Exception {
        // This test opens the car home without logging in first.
        Activity home = carHome();
        h5(home, "carComponents", "appClick", "carServiceList");
        Activity services = open(next(home, CarServiceListActivity.class));
        // Each wait looks for a merchant name that only that tab lists, so a tab that showed the
        // previous list would fail.
        TestBackend.await(() -> shown(services.getWindow().getDecorView(), "安捷汽车维修厂"));
        click(services, R.id.tab_car_beauty);
        TestBackend.await(() -> shown(services.getWindow().getDecorView(), "洁净汽车美容中心"));
        click(services, R.id.tab_tire);
        TestBackend.await(() -> shown(services.getWindow().getDecorView(), "路通轮胎服务站"));
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given
     * string exactly and which isShown, meaning it and every ancestor are visible. The instanceof
     * check sits in the loop condition, so plain views skip the loop and return false.
     */
    private static boolean shown(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            if (shown(((ViewGroup) v).getChildAt(k), text)) return true;
        }
        return false;
    }
}
