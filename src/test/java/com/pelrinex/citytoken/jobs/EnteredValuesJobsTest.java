/*
 * Robolectric tests that follow entered values to the places that read them. Registration is
 * checked through the ID number the app stores and the sex stored on the test server. Online
 * application checks the certificate picked for a material and how the server records it. Green
 * channel checks every field and photo on the application detail page. Each test chains
 * activities: a click or h5 request starts the next page, which started or next picks up and open
 * brings up. Certificate results are handed back by hand with receiveResult. The server field and
 * the call helper read back what the backend stored.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.TestBackend.click;
import static com.pelrinex.citytoken.TestBackend.open;
import static com.pelrinex.citytoken.TestBackend.started;
import static com.pelrinex.citytoken.TestBackend.text;
import static com.pelrinex.citytoken.TestBackend.type;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.ID;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.PHONE;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.call;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.GreenChannel.GreenApplyDetailActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.activity.LoginRegister.Register2Activity;
import com.pelrinex.citytoken.ui.activity.OneCardSolution.CertificatesActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsMyWorkListVer2Activity;
import com.pelrinex.citytoken.ui.activity.abs.AbsRegisterActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsSmrzActivity;
import com.pelrinex.citytoken.ui.activity.abs.AbsStandardWorkActivity;
import com.pelrinex.citytoken.ui.fragment.MineFragment;
import com.pelrinex.citytoken.ui.widget.imageviewutil.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 所填的值走到读它的地方：注册的身份证号、在线申请选的证照材料、绿色通道申请详情 */
@RunWith(RobolectricTestRunner.class)
public class EnteredValuesJobsTest extends BackendTestBase {
    /** 注册 H5 带身份证号与性别跳到 Register2，注册后登录所存的身份证号、服务器存的性别即所填。 */
    @Test
    public void registrationKeepsIdNumber() throws Exception {
        // The register text on the login page starts AbsRegisterActivity, which the next line
        // expects to have been started.
        click(open(LoginActivity.class, null), R.id.right_function_text_1);
        AbsRegisterActivity page = open(AbsRegisterActivity.class, started(AbsRegisterActivity.class));
        h5(page, "baseComponents", "interface_request", "{\"method\":\"A0101\",\"phoneNum\":\"" + PHONE + "\",\"msgTeplType\":\"1\"}");
        // The test waits until the server holds a code for PHONE, because the code is typed in
        // Register2 later.
        TestBackend.await(() -> server.lastCode(PHONE) != null);
        h5(page, "baseComponents", "jump_request", "{\"jumpType\":\"toRegister\",\"params\":{\"phoneNum\":\"" + PHONE
                + "\",\"password\":\"abc12345\",\"idcard\":\"" + ID + "\",\"name\":\"张三\",\"nation\":\"汉\",\"sex\":\"1\"}}");
        Register2Activity r2 = open(Register2Activity.class, started(Register2Activity.class));
        // The code the server recorded is typed into telphone_et; registration then leads to
        // AbsSmrzActivity.
        type(r2, R.id.telphone_et, server.lastCode(PHONE));
        click(r2, R.id.register_button);
        started(AbsSmrzActivity.class);
        assertEquals(ID, CityTokenApplication.getInstance().getIdentityNum());
        // Sex "1" from the jump parameters must be stored on the server for the newly logged-in
        // user.
        assertEquals("1", server.userValue(CityTokenApplication.getInstance().getLoginUserId(), "sex"));
    }

    /** 办事记录继续办理：页面取回办件号；证照材料列出本人该类证照，选中的登记到该材料下。 */
    @Test
    public void onlineApplicationListsAndKeepsChosenCertificate() throws Exception {
        WorkHallJobsTest.loginRealName();
        MineFragment mine = WorkHallJobsTest.mine();
        // The mine_rl_banshi row opens the work records list.
        mine.getView().findViewById(R.id.mine_rl_banshi).performClick();
        Activity records = WorkHallJobsTest.open(next(mine.getActivity(), AbsMyWorkListVer2Activity.class));
        h5(records, "baseComponents", "jump_request", "{\"jumpType\":\"doWork\",\"params\":{\"workId\":\"s02\",\"isGet\":\"1\",\"workDetId\":\"d01\"}}");
        AbsStandardWorkActivity work = WorkHallJobsTest.open(next(records, AbsStandardWorkActivity.class));
        h5(work, "baseComponents", "value_request", "{\"valueType\":\"getWorkId\",\"callBackMethod\":\"ids\"}");
        // The three values passed in the doWork jump must come back unchanged, wrapped in a call
        // to the callback named ids.
        assertEquals("ids({\"workId\":\"s02\",\"isGet\":\"1\",\"workDetId\":\"d01\"})", shadowOf(web(work)).getLastEvaluatedJavascript());

        h5(work, "oneCardComponents", "appClick", "one_card_id",
                "{\"appAttName\":\"居民身份证\",\"appAttId\":\"att01\",\"id\":\"ma01\",\"zzKey\":\"111\",\"isMe\":\"1\",\"uuid\":\"d01\"}");
        // The picker is started for a result, and its intent is kept so the result can be
        // delivered to work by hand later.
        Intent pick = shadowOf(work).getNextStartedActivityForResult().intent;
        Activity certs = WorkHallJobsTest.open(pick);
        ListView list = certs.findViewById(R.id.lv_zjls);
        // Only one certificate of this kind exists for the user, so row 0 is the one to select.
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        // getView builds a fresh row view, and clicking its ll_check marks that row as chosen
        // before nextstep returns the result.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_check).performClick();
        click(certs, R.id.nextstep);
        // Robolectric does not route results back by itself, so the certificate page's result
        // intent is given to work directly.
        shadowOf(work).receiveResult(pick, Activity.RESULT_OK, shadowOf(certs).getResultIntent());
        String chosen = shadowOf(web(work)).getLastEvaluatedJavascript();
        // The callback must carry an array whose item has code c111, the code of the certificate
        // chosen for zzKey 111.
        assertTrue(chosen, chosen.startsWith("one_card_id([") && chosen.contains("\"code\":\"c111\""));
        // The test waits for a later script evaluation than the callback, so the server write that
        // follows the choice has taken place before it is queried.
        TestBackend.await(() -> !chosen.equals(shadowOf(web(work)).getLastEvaluatedJavascript()));
        call("M0645", "olderCardStr", "{}");
        String materials = call("M0572", "pageNo", "1", "pageSize", "10").getResultData();
        // Each key ties the stored material to a value from the flow: aoid to workDetId d01,
        // affairid to workId s02, moid to id ma01, smmaterialoid to appAttId att01, and zzkey to
        // the chosen code c111.
        for (String kv : new String[]{"\"aoid\":\"d01\"", "\"affairid\":\"s02\"", "\"moid\":\"ma01\"", "\"smmaterialoid\":\"att01\"", "\"zzkey\":\"c111\""}) {
            assertTrue(kv, materials.contains(kv));
        }
        // 材料弹出菜单选“从证照库选择”：证照页选完回给菜单的回调
        h5(work, "oneCardComponents", "appClick", "one_card_clpop", "{\"appAttName\":\"居民身份证\",\"zzKey\":\"111\",\"isMe\":\"1\"}");
        // one_card_clpop opens a popup window, and getLatestPopupWindow finds it so its rl_extend
        // item can be clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_extend).performClick();
        Intent menuPick = shadowOf(work).getNextStartedActivityForResult().intent;
        // The result intent from the first pick is reused here instead of opening the certificate
        // page again.
        shadowOf(work).receiveResult(menuPick, Activity.RESULT_OK, shadowOf(certs).getResultIntent());
        assertTrue(shadowOf(web(work)).getLastEvaluatedJavascript().startsWith("one_card_clpop(["));
    }

    /** 绿色通道：协议 → 填表上传照片 → 提交 → 补充材料，首页列表出现该申请，详情逐项显示所填各项；再申请一份选第一项的，详情显示它自己的号牌种类。 */
    @Test
    public void greenChannelDetailShowsEnteredValues() throws Exception {
        ListView list = WorkHallJobsTest.greenApplyAndAddMaterial();
        // The list must hold more rows than its headers and footers, so at least one application
        // is present.
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits right after the header views.
        WorkHallJobsTest.clickItem(list, list.getHeaderViewsCount());
        Activity detail = open(GreenApplyDetailActivity.class, started(GreenApplyDetailActivity.class));
        TestBackend.await(() -> !text(detail, R.id.tv_value_carnumber).isEmpty());
        // Each pair holds the expected text and a view id as a string, and the id is parsed back
        // to an int when compared.
        String[][] shown = {{"皖B12345", "" + R.id.tv_value_carnumber}, {"大型汽车", "" + R.id.tv_value_cartyep},
                {"镜湖区", "" + R.id.tv_value_qidian}, {"市第一人民医院", "" + R.id.tv_value_zhongdian},
                {"应急抢险", "" + R.id.tv_value_yuanyin}, {"张三", "" + R.id.tv_value_shenqingren},
                {PHONE, "" + R.id.tv_value_shenqingdianhua}, {"李四", "" + R.id.tv_value_dsrxm},
                {"13700002222", "" + R.id.tv_value_dsrdh}, {"120", "" + R.id.tv_value_bjdh}};
        for (String[] s : shown) assertEquals(s[0], text(detail, Integer.parseInt(s[1])));
        // The time must have the shape yyyy-MM-dd HH:mm, for example 2-digit month, day, hour and
        // minute.
        assertTrue(text(detail, R.id.tv_value_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        for (int img : new int[]{R.id.img_value_xszpic, R.id.img_value_jszpic, R.id.img_value_zmpic2, R.id.img_value_zmpic3}) {
            assertEquals(View.VISIBLE, detail.findViewById(img).getVisibility());
        }
        // 证明照片在第 2、3 位：点哪张，看图页就从哪张开始
        for (int i = 0; i < 2; i++) {
            click(detail, i == 0 ? R.id.img_value_zmpic2 : R.id.img_value_zmpic3);
            Intent pager = next(detail, ImagePagerActivity.class);
            // The two proof photos make up the pager's image list, so zmpic2 opens at index 0 and
            // zmpic3 at index 1.
            assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
            assertEquals(i, pager.getIntExtra("image_index", -1));
        }
        // The text view tv_value_xszpic stays GONE while its image img_value_xszpic is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_value_xszpic).getVisibility());

        // A second application is made with option 0, so the list must now show at least two data
        // rows.
        WorkHallJobsTest.greenApply(0);
        ListView again = WorkHallJobsTest.greenHomeList();
        TestBackend.await(() -> again.getAdapter() != null && again.getAdapter().getCount() > again.getHeaderViewsCount() + again.getFooterViewsCount() + 1);
        WorkHallJobsTest.clickItem(again, again.getHeaderViewsCount());
        // The row after the headers now opens the newer application, so its own plate type and
        // reason are shown, not the first one's.
        Activity first = open(GreenApplyDetailActivity.class, started(GreenApplyDetailActivity.class));
        TestBackend.await(() -> !text(first, R.id.tv_value_carnumber).isEmpty());
        assertEquals("小型汽车", text(first, R.id.tv_value_cartyep));
        assertEquals("救助危急病人", text(first, R.id.tv_value_yuanyin));
        // 待审核、无证明截图：显示“无”，不显示截图，也不显示提报/处理时间与处理意见
        assertEquals("无", text(first, R.id.tv_value_zmpic));
        // isShown also checks every ancestor, so a parent that is hidden would fail these checks.
        assertTrue(first.findViewById(R.id.tv_value_zmpic).isShown());
        for (int v : new int[]{R.id.img_value_zmpic1, R.id.img_value_zmpic2, R.id.img_value_zmpic3,
                R.id.tv_value_tbtime, R.id.tv_value_cltime, R.id.tv_value_clyj}) {
            assertFalse(first.findViewById(v).isShown());
        }
    }
}
