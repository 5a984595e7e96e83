/*
 * Exercises the car-life screens end to end: adding cars and checking violations, car cards,
 * move-car calls, service merchants and tips, convenience phone numbers, and the driving licence
 * on the Mine page. Most pages are H5 and are driven through h5(), which names a bridge component,
 * an action and arguments. The page's reply is read back through js(), whose call string jsArg
 * unwraps. next(from, cls) yields the Intent the previous screen started, and open() builds that
 * screen. Shared helpers come from PaymentJobsTest and WorkHallJobsTest, and tests needing a
 * verified user call loginRealName first.
 */
package com.pelrinex.citytoken.jobs;

import static com.pelrinex.citytoken.jobs.PaymentJobsTest.clickDialog;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.js;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.list;
import static com.pelrinex.citytoken.jobs.PaymentJobsTest.text;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.PHONE;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.clickItem;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.h5;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.loginRealName;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.mine;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.next;
import static com.pelrinex.citytoken.jobs.WorkHallJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.baidu.location.LocationClient;
import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.BackendTestBase;
import com.pelrinex.citytoken.TestBackend;
import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.ui.activity.AccountSetActivity;
import com.pelrinex.citytoken.ui.activity.BianminQueryActivity;
import com.pelrinex.citytoken.ui.activity.BianminQueryDetailActivity;
import com.pelrinex.citytoken.ui.activity.CarServiceDetailActivity;
import com.pelrinex.citytoken.ui.activity.CarServiceListActivity;
import com.pelrinex.citytoken.ui.activity.CarlifeActivity;
import com.pelrinex.citytoken.ui.activity.NewsDetailActivity;
import com.pelrinex.citytoken.ui.activity.CarService.AddCarActivity;
import com.pelrinex.citytoken.ui.activity.CarService.CarContactActivity;
import com.pelrinex.citytoken.ui.activity.CarService.CarDetailActivity;
import com.pelrinex.citytoken.ui.activity.CarService.CarServiceActivity;
import com.pelrinex.citytoken.ui.activity.CarService.CarcardActivity;
import com.pelrinex.citytoken.ui.activity.CarService.JiebingCarcardActivity;
import com.pelrinex.citytoken.ui.activity.CarService.ModifyCarActivity;
import com.pelrinex.citytoken.ui.activity.CarService.MoreIllegalServiceActivity;
import com.pelrinex.citytoken.ui.activity.CarService.MoveCarCallActivity;
import com.pelrinex.citytoken.ui.activity.CarService.MoveCarCallWaitActivity;
import com.pelrinex.citytoken.ui.activity.CarService.MoveCarPhoneActivity;
import com.pelrinex.citytoken.ui.activity.CarService.MoveCarResultActivity;
import com.pelrinex.citytoken.ui.activity.MyInfo.MyDrivingLicenceDetailActivity;
import com.pelrinex.citytoken.ui.fragment.MineFragment;
import com.pelrinex.citytoken.ui.widget.sweetdialog.SweetAlertDialog;
import com.pelrinex.citytoken.ui.activity.ScanResultActivity;
import com.pelrinex.citytoken.ui.widget.zxing.activity.CaptureActivity;
import com.pelrinex.citytoken.ui.widget.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** 车生活：我的车辆与违章、车卡、挪车、车服务与攻略、便民查询、驾驶证 */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest extends BackendTestBase {
    @After
    public void tearDown() {
        // Some tests set a static location; clearing it after each test stops it from carrying
        // into the next.
        LocationClient.setLocation(null);
    }

    static Activity carHome() {
        return Robolectric.buildActivity(CarServiceActivity.class).setup().get();
    }

    /**
     * This takes TextView rather than EditText, so it can fill any text field by id.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** 车生活首页（H5）点“添加车辆”，填号牌 皖B12345 保存，等“保存成功”对话框 */
    static Activity addCar(Activity home) throws Exception {
        h5(home, "carComponents", "appClick", "carAdd");
        Activity add = open(next(home, AddCarActivity.class));
        // Only the number part is typed; the checks later see the full plate built from it.
        type(add, R.id.carnumberet, "12345");
        type(add, R.id.carnicket, "我的车");
        type(add, R.id.carframenumberet, "123456");
        add.findViewById(R.id.savebtn).performClick();
        // Waiting on the SweetAlertDialog type avoids matching an earlier, ordinary dialog.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return add;
    }

    /** 添加车辆后前往绑定挪车电话：本人号码短信验证 */
    static void addCarWithMovePhone(Activity home) throws Exception {
        Activity add = addCar(home);
        assertTrue(clickDialog("前往绑定"));
        Activity bind = open(next(add, MoveCarPhoneActivity.class));
        // The bind screen arrives prefilled with the plate and the user's own phone.
        assertEquals("皖B12345", text(bind, R.id.carNumber_tv));
        assertEquals(PHONE, text(bind, R.id.phonenumber_et));
        smsCode(bind);
        bind.findViewById(R.id.quick_button).performClick();
        TestBackend.await(() -> "绑定成功...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
    }

    /** 点“获取验证码”，等倒计时开始，填入短信里的验证码 */
    static void smsCode(Activity a) throws Exception {
        a.findViewById(R.id.send_verify).performClick();
        // The button text ending in the seconds suffix shows that the countdown started, and the
        // code is read only after that.
        TestBackend.await(() -> text(a, R.id.send_verify).endsWith("秒"));
        type(a, R.id.checkcode_et, server.lastCode(PHONE));
    }

    /**
     * Keeps what lies between the first '(' and the last character; for example "cb([{...}])"
     * gives "[{...}]".
     */
    static String jsArg(Activity a) {
        String s = js(a);
        return s.substring(s.indexOf('(') + 1, s.length() - 1);
    }

    // 添加车辆 → 首页列出；查违章，车辆详情 → 全部违章；改昵称后列表更新
    @Test
    public void carAddedIsListedWithViolationsAndRenamed() throws Exception {
        loginRealName();
        Activity home = PaymentJobsTest.fromHome(CarServiceActivity.class);
        Activity add = addCar(home);
        // Choosing ignore on the success dialog skips binding a move-car phone and closes the add
        // screen.
        assertTrue(clickDialog("忽略"));
        assertTrue(add.isFinishing());
        h5(home, "carComponents", "data", "carList");
        TestBackend.await(() -> js(home) != null && js(home).contains("皖B12345"));
        // The first listed car is kept; its carType is checked here and the whole object is passed
        // to the detail page later.
        JSONObject car = new JSONArray(jsArg(home)).getJSONObject(0);
        assertEquals("02", car.getString("carType"));

        // The first illegal query returns only some violations; the one missing here must appear
        // on the all-violations screen below.
        h5(home, "carComponents", "data", "illegal", "皖B12345", "123456", "02", "0", "1");
        // This waits until the callback's first argument is 1.
        TestBackend.await(() -> js(home).startsWith("cb(1,"));
        assertTrue(js(home).contains("不按导向车道行驶"));
        assertFalse(js(home).contains("违反禁止标线指示"));
        h5(home, "carComponents", "appClick", "carDetail", car.toString(), "皖B12345", "123456", "02");
        Activity detail = open(next(home, CarDetailActivity.class));
        h5(detail, "carComponents", "data", "carDetail");
        assertTrue(js(detail).contains("\"nickname\":\"我的车\""));
        h5(detail, "carComponents", "appClick", "illegal", "皖B12345", "123456", "02", "2", "1");
        Activity more = open(next(detail, MoreIllegalServiceActivity.class));
        h5(more, "violationComponents", "data", "all");
        TestBackend.await(() -> js(more) != null && js(more).contains("违反禁止标线指示"));

        h5(home, "carComponents", "appClick", "carEdit", car.getString("carId"), "皖B12345", "我的车");
        Intent edit = next(home, ModifyCarActivity.class);
        Activity modify = open(edit);
        assertEquals("12345", text(modify, R.id.carnumbertv));
        type(modify, R.id.carnicket, "家用车");
        modify.findViewById(R.id.savebtn).performClick();
        // Waiting for the screen to finish means the save reply has come back before the list is
        // read again.
        TestBackend.await(modify::isFinishing);
        h5(home, "carComponents", "data", "carList");
        TestBackend.await(() -> js(home).contains("家用车"));
    }

    // 车卡：绑定挪车后账号设置 → 车卡解绑列出，解绑后车卡页回到申领页（扫码申领）
    @Test
    public void carCardListedUnboundThenApplyPage() throws Exception {
        loginRealName();
        Activity home = carHome();
        addCarWithMovePhone(home);
        Activity set = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
        set.findViewById(R.id.account_settings_icon_carcard).performClick();
        Activity unbind = open(next(set, JiebingCarcardActivity.class));
        ListView cards = list(unbind);
        TestBackend.await(() -> cards.getAdapter().getCount() == 1);
        unbind.findViewById(R.id.savebtn).performClick();
        Activity card = open(next(unbind, CarcardActivity.class));
        // hasCarCard becomes true once the app has loaded the card state, which the card page
        // needs before listing cars.
        TestBackend.await(() -> CityTokenApplication.getInstance().hasCarCard());
        h5(card, "carCardComponents", "data", "carList");
        TestBackend.await(() -> js(card) != null && js(card).contains("皖B12345"));

        h5(card, "carCardComponents", "appClick", "carUnbind");
        Activity unbind2 = open(next(card, JiebingCarcardActivity.class));
        ListView cards2 = list(unbind2);
        TestBackend.await(() -> cards2.getAdapter().getCount() == 1);
        // getView builds the row with its own click handling, and the click leads to a confirm
        // dialog.
        cards2.getAdapter().getView(0, null, cards2).performClick();
        assertTrue(clickDialog("确定"));
        TestBackend.await(() -> "解除绑定成功...".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.await(() -> !CityTokenApplication.getInstance().hasCarCard());
        // After the only card is unbound, the screen shows its empty layout instead of the list.
        assertTrue(unbind2.findViewById(R.id.nocarsll).isShown());
        assertFalse(cards2.isShown());
        Activity apply = Robolectric.buildActivity(CarcardActivity.class).setup().get();
        // A new card page is built, and it counts as the apply page once its right-hand action
        // becomes visible.
        TestBackend.await(() -> apply.findViewById(R.id.right_function_layout).getVisibility() == View.VISIBLE);

        // 申领：扫车卡二维码 → 扫码结果（SCAN001）→ 申领页；重新绑定挪车电话（M0615）后车卡页再列出
        apply.findViewById(R.id.right_function_text_1).performClick();
        next(apply, CaptureActivity.class);
        String code = "http://pro.portal.example/ctbusiinterface/ct/scan/query?id=1003";
        // Robolectric needs registered camera info before CaptureActivity can open camera 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Calling surfaceCreated by hand starts the preview path that a real surface would start.
        c.surfaceCreated(((SurfaceView) c.findViewById(R.id.capture_preview)).getHolder());
        // The camera is read from the CameraManager singleton's private field to learn the preview
        // size and to feed it frames.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is rendered at exactly the preview size so that each module pixel maps to
        // one luminance byte.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 preview frame holds width×height luminance bytes followed by half as many
        // chroma bytes; for example, 4×2 gives 8 + 4 = 12 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Byte i is column i % width and row i / width (with width 4, i = 6 is column 2, row 1).
        // Dark modules become 0 and light ones 255, and the chroma bytes stay 0.
        for (int i = 0; i < size.width * size.height; i++) frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        // Handing the frame to the preview callback is what triggers decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        // The scan result is not started synchronously, so the test waits for it before reading
        // the next intent.
        TestBackend.await(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent scanned = next(c, ScanResultActivity.class);
        // The decoded text must equal the encoded text exactly.
        assertEquals(code, scanned.getStringExtra("result"));
        Activity r = open(scanned);
        // ScanResultActivity finishes itself after routing the scan to the apply page.
        TestBackend.await(r::isFinishing);
        assertEquals("http://news.portal.example/carcard/apply.html", next(r, NewsDetailActivity.class).getStringExtra("linkUrl"));

        h5(home, "carComponents", "data", "carList");
        TestBackend.await(() -> js(home) != null && js(home).contains("皖B12345"));
        // Rebinding a move-car phone needs the car's id, which is taken from the first listed car.
        String carId = new JSONArray(jsArg(home)).getJSONObject(0).getString("carId");
        h5(home, "carComponents", "appClick", "carTelBind", carId, "皖B12345");
        Activity bind = open(next(home, MoveCarPhoneActivity.class));
        smsCode(bind);
        bind.findViewById(R.id.quick_button).performClick();
        TestBackend.await(() -> "绑定成功...".equals(ShadowToast.getTextOfLatestToast()));
        // A new card page after rebinding must list the car again, which shows the card is
        // restored.
        Activity card2 = Robolectric.buildActivity(CarcardActivity.class).setup().get();
        TestBackend.await(() -> CityTokenApplication.getInstance().hasCarCard());
        h5(card2, "carCardComponents", "data", "carList");
        TestBackend.await(() -> js(card2) != null && js(card2).contains("皖B12345"));
    }

    // 挪车：车主绑定挪车电话；呼叫方填车牌、短信验证 → 等待页给出中间号 → 拨通后到结果页；联系记录列出
    @Test
    public void moveCarCallReachesOwner() throws Exception {
        loginRealName();
        Activity home = carHome();
        addCarWithMovePhone(home);
        // The wait page reads this network-type location's address as the current position.
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setAddrStr("中山路步行街北口");
        LocationClient.setLocation(here);

        h5(home, "carComponents", "appClick", "carMove");
        Activity call = open(next(home, MoveCarCallActivity.class));
        type(call, R.id.carNumber_et, "12345");
        smsCode(call);
        call.findViewById(R.id.quick_button).performClick();
        TestBackend.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        Activity wait = open(next(call, MoveCarCallWaitActivity.class));
        String shortNumber = text(wait, R.id.hjcg_desc2_tv);
        // On success the page shows an intermediate number starting with 95 and hides the failure
        // text and icon.
        assertTrue(shortNumber.startsWith("95"));
        assertTrue(wait.findViewById(R.id.hjcg_desc2_tv).isShown());
        assertFalse(wait.findViewById(R.id.hjsb_desc_tv).isShown());
        assertFalse(wait.findViewById(R.id.hjsb_img).isShown());
        assertEquals("当前位置:中山路步行街北口", text(wait, R.id.tmptv4));
        wait.findViewById(R.id.hj_button).performClick();
        // Pressing call must dial exactly that intermediate number.
        assertEquals("tel:" + shortNumber, shadowOf(wait).getNextStartedActivity().getDataString());

        Context ctx = RuntimeEnvironment.getApplication();
        // Going off-hook and broadcasting PHONE_STATE with the intermediate number plays the call
        // connecting. Idling the main looper delivers the broadcast, after which the result screen
        // must have been started.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ctx.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", shortNumber));
        shadowOf(Looper.getMainLooper()).idle();
        next(wait, MoveCarResultActivity.class);

        h5(home, "carComponents", "appClick", "carRecord", "", "皖B12345");
        Activity record = open(next(home, CarContactActivity.class));
        h5(record, "carComponents", "data", "carContact");
        TestBackend.await(() -> js(record) != null && js(record).contains("中山路步行街北口"));
    }

    // 挪车：车辆未开通挪车服务时，等待页显示服务端的原因
    @Test
    public void moveCarForCarWithoutServiceShowsReason() throws Exception {
        loginRealName();
        BDLocation here = new BDLocation();
        here.setLocType(BDLocation.TypeNetWorkLocation);
        here.setAddrStr("政务中心东门");
        LocationClient.setLocation(here);
        Activity call = Robolectric.buildActivity(MoveCarCallActivity.class).setup().get();
        // The backend has no move-car service for this plate, so the wait page shows its failure
        // layout and hides the success parts and the call button.
        type(call, R.id.carNumber_et, "99999");
        smsCode(call);
        call.findViewById(R.id.quick_button).performClick();
        TestBackend.await(() -> shadowOf(call).peekNextStartedActivity() != null);
        Activity wait = open(next(call, MoveCarCallWaitActivity.class));
        assertEquals("该车辆未开通挪车服务", text(wait, R.id.hjsb_desc_tv));
        assertTrue(wait.findViewById(R.id.hjsb_desc_tv).isShown());
        assertTrue(wait.findViewById(R.id.hjsb_img).isShown());
        assertFalse(wait.findViewById(R.id.hjcg_desc2_tv).isShown());
        assertFalse(wait.findViewById(R.id.hjcgsj_desc_tv).isShown());
        assertFalse(wait.findViewById(R.id.hj_button).isShown());
    }

    // 车服务：分类列表 → 商家详情；车生活攻略列表 → 攻略详情
    @Test
    public void carServiceMerchantAndCarLifeTips() throws Exception {
        Activity home = carHome();
        h5(home, "carComponents", "appClick", "carServiceList");
        Activity services = open(next(home, CarServiceListActivity.class));
        TestBackend.await(() -> "汽车保养".equals(text(services, R.id.tab_car_maintenance_tv)));
        // This waits for the merchant list to load with three rows before one is opened.
        TestBackend.await(() -> list(services) != null && list(services).getAdapter().getCount() == 3);
        ListView merchants = list(services);
        clickItem(merchants, 1);
        Activity detail = open(next(services, CarServiceDetailActivity.class));
        TestBackend.await(() -> "安捷汽车维修厂".equals(text(detail, R.id.merchants_name_tv)));
        assertEquals("市区长江路66号", text(detail, R.id.address_tv));

        h5(home, "carComponents", "appClick", "carLife");
        // 转屏重建后攻略页照常列出
        Activity life = Robolectric.buildActivity(CarlifeActivity.class, next(home, CarlifeActivity.class)).setup().recreate().get();
        TestBackend.await(() -> list(life) != null && list(life).getAdapter() != null && list(life).getAdapter().getCount() > 2);
        assertFalse(life.findViewById(R.id.tab).isShown()); // no tabs: types change through the arrow's popup
        assertTrue(life.findViewById(R.id.arrow_down_image).isShown());
        clickItem(list(life), 1);
        Intent tip = next(life, NewsDetailActivity.class);
        assertEquals("http://news.portal.example/strategy/st01.html", tip.getStringExtra("linkUrl"));
        // 翻到末页再回到“全部”：该页的视图重建后，列表不重复
        ViewPager pager = life.findViewById(R.id.work_knowledge_viewpager);
        // Jumping to the last page and back without animation lets the first page's fragment view
        // be rebuilt.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment for page 0.
        View all = ((FragmentActivity) life).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.work_knowledge_viewpager + ":0").getView();
        TestBackend.await(() -> all.findViewById(R.id.nodata).getVisibility() == View.GONE);
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.list_view)).getRefreshableView();
        // The wrapped adapter excludes the pull-to-refresh header, so exactly three rows shows
        // that the rebuild added no duplicates.
        assertEquals(3, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    // 便民查询：车辆救援公司电话 → 列表 → 确认后拨号
    @Test
    public void convenienceQueryDialsRescue() throws Exception {
        Activity home = carHome();
        h5(home, "carComponents", "appClick", "convenience");
        Activity query = open(next(home, BianminQueryActivity.class));
        // Row 4 of the convenience list opens the rescue-company category checked by the title
        // below.
        clickItem((ListView) query.findViewById(R.id.lv_bianmin), 4);
        Activity detail = open(next(query, BianminQueryDetailActivity.class));
        assertEquals("车辆救援公司电话", text(detail, R.id.title_tv));
        ListView rows = (ListView) detail.findViewById(R.id.lv_bianmin);
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        clickItem(rows, 0);
        // Dialling needs confirmation first, and the dial intent must carry the listed number.
        assertTrue(clickDialog("确定"));
        assertEquals("tel:05537654310", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    // 我的驾驶证：“我的”显示记分与清分日期，点开看驾驶证详情
    @Test
    public void mineShowsDrivingLicence() throws Exception {
        loginRealName();
        MineFragment mine = mine();
        // The score is awaited after pressing the eye icon, then the licence row opens the detail
        // screen.
        mine.getView().findViewById(R.id.eye_im).performClick();
        TextView score = mine.getView().findViewById(R.id.tv_driver);
        TestBackend.await(() -> "累计记分：2分".equals(score.getText().toString()));
        mine.getView().findViewById(R.id.my_driver).performClick();
        Activity licence = open(next(mine.getActivity(), MyDrivingLicenceDetailActivity.class));
        assertEquals("正常", text(licence, R.id.jszt_value_tv));
        assertEquals("2019-03-18~2029-03-18", text(licence, R.id.yxqx_value_tv));
        assertEquals("张三", text(licence, R.id.name_tv));
    }
}
