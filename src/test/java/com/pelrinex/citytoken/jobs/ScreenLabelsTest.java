/*
 * Checks what screens show and how they are laid out. Each test opens real pages under
 * Robolectric, idles the main looper, and inspects visible text, window positions, enabled state
 * or background colour. idNames walks the shown view tree and collects every text or hint that
 * equals a resource id name in the app. assertWords requires that list to be empty and names the
 * page in the failure message. Other tests compare view coordinates, replay touch drags or tap
 * through dialogs.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.TestBackend.open;
import static com.pelrinex.citytoken.TestBackend.started;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.mine;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorStateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.ui.activity.AccountSetActivity;
import com.pelrinex.citytoken.ui.activity.HomeActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyInfoActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.SettingActivity;
import com.pelrinex.citytoken.ui.activity.ShareCitytokenActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyHomeActivity;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyXieyiActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.AddLifeAccountActivity;
import com.pelrinex.citytoken.ui.activity.LifePay.LifePaymentActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 界面文字与布局：页面显示词语而非控件 id，首页页签在底部一行，快讯分享图标，协议勾选后才能下一步，视图按代码所示显隐与排列 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLabelsTest extends BackendTestBase {
    /** 显示中的文字或提示里是控件 id 名的那些。 */
    static List<String> idNames(Activity a) {
        // Idles first so pending layout and posted text updates have run before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // entirely.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            for (CharSequence s : new CharSequence[]{((TextView) v).getText(), ((TextView) v).getHint()}) {
                // getIdentifier returns 0 when the app package has no id of that name, so only
                // texts that are id names are collected; null and empty texts and hints are
                // skipped.
                if (s != null && s.length() > 0 && v.getResources().getIdentifier(s.toString(), "id", v.getContext().getPackageName()) != 0) {
                    out.add(s.toString());
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static void assertWords(Activity a) {
        // The expected value is an empty list and the message is the page's simple class name, so
        // a failure shows the page and every offending text.
        assertEquals(a.getClass().getSimpleName(), new ArrayList<String>(), idNames(a));
    }

    // 登录、首页与“我的”、设置、账号设置、个人信息、分享、新增户号：显示的都是词语；
    // 无指纹传感器时账号设置不显示指纹开关；新增户号停在标题栏，地址输入在“下一步”之上
    @Test
    public void screensShowWordsNotViewIds() throws Exception {
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // As a guest, the mine tab leads to the login page.
        guest.findViewById(R.id.btn_menu_mine).performClick();
        assertWords(open(LoginActivity.class, started(LoginActivity.class)));

        loginRealName();
        MineFragment mine = mine();
        assertWords(mine.getActivity());
        mine.getView().findViewById(R.id.person_rl).performClick();
        assertWords(open(MyInfoActivity.class, started(MyInfoActivity.class)));
        mine.getView().findViewById(R.id.setting_iv).performClick();
        SettingActivity set = open(SettingActivity.class, started(SettingActivity.class));
        assertWords(set);
        // The settings page is still alive after the account page opens, so its rows can be
        // clicked again; the share row below works the same way.
        set.findViewById(R.id.user_settings_accountset).performClick();
        AccountSetActivity acc = open(AccountSetActivity.class, started(AccountSetActivity.class));
        assertWords(acc);
        assertFalse(acc.findViewById(R.id.finger_settings_controlSwitch).isShown());
        set.findViewById(R.id.user_settings_icon_fxcls).performClick();
        assertWords(open(ShareCitytokenActivity.class, started(ShareCitytokenActivity.class)));

        Activity life = PaymentJobsTest.fromHome(LifePaymentActivity.class);
        h5(life, "lifeComponents", "appClick", "first", "0");
        Activity add = open(AddLifeAccountActivity.class, started(AddLifeAccountActivity.class));
        assertWords(add);
        // The title bar's grandparent has scrollY 0, so the page opens without scrolling away from
        // the top.
        assertEquals(0, ((View) add.findViewById(R.id.title_bar).getParent().getParent()).getScrollY());
        // The address field ends at or above the top of the next button, so the two do not
        // overlap.
        assertTrue(add.findViewById(R.id.familyaddresset).getBottom() <= add.findViewById(R.id.nextbtn).getTop());
    }

    // “我的”页签：各行从顶上排起，在行上下拉即刷新，刷新完收起
    @Test
    public void mineRowsStartAtTopAndPullRefreshes() throws Exception {
        loginRealName();
        View row = mine().getView().findViewById(R.id.person_rl);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Window y 0 means there is no gap above the first row.
        assertEquals(0, at[1]);
        long t = SystemClock.uptimeMillis();
        // Eleven events: DOWN at y 10, then MOVE in 30 px steps to y 310, all at x 10 and time t,
        // followed by UP at 310, giving a 300 px downward pull.
        for (int y = 0; y <= 300; y += 30) row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 310, 0));
        // Child 0 of the pull-refresh scroll view is taken to be the refresh header.
        View header = ((ViewGroup) row.getRootView().findViewById(R.id.pull_refresh_scrollview)).getChildAt(0);
        assertTrue(header.isShown());
        TestBackend.await(() -> !header.isShown());
    }

    // 首页：片段区占满上方，三个页签在底部一行
    @Test
    public void homeTabsLieInOneRowUnderTheFragment() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = home.findViewById(android.R.id.content);
        View frame = home.findViewById(R.id.frame_Catalog);
        int[] ids = {R.id.btn_menu_home, R.id.btn_menu_mine, R.id.btn_menu_msg};
        int[] left = new int[3];
        for (int i = 0; i < 3; i++) {
            int[] at = new int[2];
            View tab = home.findViewById(ids[i]);
            tab.getLocationInWindow(at);
            left[i] = at[0];
            // Each tab's top must equal the frame's bottom, and frame bottom plus tab height must
            // equal the content height; for example, content 1000 with tab 100 needs the frame
            // bottom at 900.
            assertEquals(frame.getBottom(), at[1]);
            assertEquals(content.getHeight(), frame.getBottom() + tab.getHeight());
        }
        // Strictly increasing left edges place the tabs left to right in the order home, mine,
        // message.
        assertTrue(left[0] < left[1] && left[1] < left[2]);
        assertEquals(0, frame.getTop());
        assertTrue(frame.getHeight() > content.getHeight() / 2);
    }

    // 快讯详情：标题栏的分享图标显示，点它打开分享面板，选短信即分享页面地址
    @Test
    public void newsDetailShareIconSharesThePage() throws Exception {
        String url = "http://news.portal.example/news/n101.html";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The argument is JSON three levels deep: an array holding a string, which is JSON whose
        // params is again a JSON string, so inner quotes pass through three rounds of escaping.
        web(home).exec("baseComponents", "jump_request", "[\"{\\\"jumpType\\\":\\\"pushApplyItemNews\\\",\\\"params\\\":"
                + "\\\"{\\\\\\\"linkUrl\\\\\\\":\\\\\\\"" + url + "\\\\\\\",\\\\\\\"newsTitle\\\\\\\":\\\\\\\"快讯\\\\\\\"}\\\"}\"]", "cb");
        NewsDetailActivity news = open(NewsDetailActivity.class, started(NewsDetailActivity.class));
        assertWords(news);
        View share = news.findViewById(R.id.right_function_image_2);
        assertTrue(share.isShown());
        share.performClick();
        // Picks list item index 4 of the share dialog; the intent it starts must carry the page
        // URL in sms_body.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertTrue(shadowOf(news).getNextStartedActivity().getStringExtra("sms_body").contains(url));
    }

    // 绿色通道协议：未勾选时“下一步”不可用且颜色不同，勾选后可用
    @Test
    public void agreementNextIsEnabledOnlyOnceTicked() throws Exception {
        loginRealName();
        Activity home = Robolectric.buildActivity(GreenApplyHomeActivity.class).setup().get();
        home.findViewById(R.id.btn_apply).performClick();
        Activity xieyi = open(GreenApplyXieyiActivity.class, started(GreenApplyXieyiActivity.class));
        View next = xieyi.findViewById(R.id.nextBtn);
        ColorStateList bg = ((ColorStateListDrawable) next.getBackground()).getColorStateList();
        assertFalse(next.isEnabled());
        // The colour is looked up for the button's current drawable state, with 0 if nothing
        // matches; once ticked the state includes enabled, so a different colour must come out.
        int off = bg.getColorForState(next.getDrawableState(), 0);
        xieyi.findViewById(R.id.checkBox).performClick();
        assertTrue(next.isEnabled());
        assertNotEquals(off, bg.getColorForState(next.getDrawableState(), 0));
    }
}
