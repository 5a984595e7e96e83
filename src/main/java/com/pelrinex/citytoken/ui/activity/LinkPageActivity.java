/*
 * Shows a six-page image guide and then leaves for the next screen. onCreate builds one ImageView
 * per drawable in VIEW_PAGE_RES_IDS for the ViewPager and wires the dot indicators already present
 * in the layout. When the intent action is "from_SplashActivity", it also drops the home-data
 * table, empties the local tables through the DAOs, reloads home data from the home_data.xml asset
 * and writes a version code and display flags to preferences. Page changes and indicator taps keep
 * currentIndex and the dots in step. Dragging past the last page, the start button and the enter
 * text all call navigateToNextPage. That method opens LoginActivity or HomeActivity, depending on
 * whether a login user id exists (again only for the splash action), and then finishes.
 */
package com.pelrinex.citytoken.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.base.BaseCityActivity;
import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.dao.AppsDao;
import com.pelrinex.citytoken.dao.BusDao;
import com.pelrinex.citytoken.dao.CardsDao;
import com.pelrinex.citytoken.dao.HomeDataDao;
import com.pelrinex.citytoken.dao.MessageDao;
import com.pelrinex.citytoken.dao.ServiceWindowDao;
import com.pelrinex.citytoken.dao.ServiceWindowMessageDao;
import com.pelrinex.citytoken.ui.activity.LoginRegister.LoginActivity;
import com.pelrinex.citytoken.ui.adapter.ViewPagerAdapter;
import com.pelrinex.citytoken.ui.fragment.HomepageFragment;
import com.pelrinex.citytoken.util.DeviceUtil;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LinkPageActivity extends BaseCityActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;// 左右滑动切换的viewpager
	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViews;
	/**
	 * The array length sets the page count, the indicator array size and every range check;
	 * onPageSelected compares against the literal 5, which equals the last index only while there
	 * are six pages.
	 */
	private static final int[] VIEW_PAGE_RES_IDS = { R.mipmap.viewpage1, R.mipmap.viewpage2, R.mipmap.viewpage3,
			R.mipmap.viewpage4, R.mipmap.viewpage5, R.mipmap.viewpage6 };
	/**
	 * Index of the page whose indicator is currently disabled, which marks it as selected.
	 */
	private int currentIndex;// 记录当前选中位置
	private LinearLayout indicatorLayout;
	private ImageView[] indicatorViews;// 存放指示图标icon的数组
	private boolean isLastPage = false;// 标识是否已经显示到了最后一页
	private boolean isDragging = false;// 标识是否正在拖拽
	private boolean shouldNavigate = true;// 最后一页拖拽只跳转一次
	private Button startButton;
	private TextView enterTextView;
	/**
	 * The DAOs are created only on the splash path, and parseHomeDataXml depends on homeDataDao
	 * being set there.
	 */
	private HomeDataDao homeDataDao;
	private AppsDao appsDao;
	private CardsDao cardsDao;
	private BusDao busDao;
	private MessageDao messageDao;
	private ServiceWindowDao serviceWindowDao;
	private ServiceWindowMessageDao serviceWindowMessageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_page);

		pageViews = new ArrayList<View>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 新建一个imageview，用来装载需要左右滑动的viewpager
		for (int i = 0; i < VIEW_PAGE_RES_IDS.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			imageView.setBackgroundResource(VIEW_PAGE_RES_IDS[i]);
			pageViews.add(imageView);
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);// 首先为viewpager创建一个适配器
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		startButton = (Button) findViewById(R.id.button);
		startButton.setOnClickListener(this);
		enterTextView = (TextView) findViewById(R.id.button_view);
		enterTextView.setOnClickListener(this);
		// Must run after setContentView, because it reads the indicator views as children of
		// R.id.ll.
		initIndicators();
		// The starting intent must carry an action, since calling equals on a null getAction()
		// would throw.
		if (getIntent().getAction().equals("from_SplashActivity")) {
			
			// 如果需要先清除表数据，先删除表，再创建
			((BaseBusApplication) getApplicationContext()).db.getDb().execSQL("drop table if exists CITYTOKEN_HOME_DATA");
			// The DAOs are created after the table drop, and every table is emptied before the
			// reload, so the home data below is written into empty tables.
			homeDataDao = new HomeDataDao(this);
			appsDao = new AppsDao(this);
			cardsDao = new CardsDao(this);
			busDao = new BusDao(this);
			messageDao = new MessageDao(this);
			serviceWindowDao = new ServiceWindowDao(this);
			serviceWindowMessageDao = new ServiceWindowMessageDao(this);

			busDao.deleteAllBus();
			homeDataDao.deleteAllData();
			appsDao.deleteAllData();
			cardsDao.deleteAllData();
			messageDao.deleteAllData();
			serviceWindowDao.deleteAllData();
			serviceWindowMessageDao.deleteAllData();
			
			// Depends on homeDataDao created just above.
			parseHomeDataXml("home_data.xml");
			
			DeviceUtil deviceUtil = new DeviceUtil(LinkPageActivity.this);
			int versionCode = deviceUtil.getVersionCode();
			// The key is stored with this exact spelling, so readers of the version code must use
			// "verson_code".
			preUtil.putString("verson_code", Integer.toString(versionCode));
			preUtil.putString("showMine", "1");
			preUtil.putString("showKnowledge", "1");
			preUtil.putString("showCar", "1");
			preUtil.putString("showLife", "1");
			preUtil.putString("showBanshi", "1");

			preUtil.putString("showHome", "1");
			
			// All the puts above are written together by this single commit.
			preUtil.commit();

		}
	}

	/**
	 * 解析home_data本地文件
	 */
	public void parseHomeDataXml(String fileName) {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		InputStream is = null;
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			is = this.getResources().getAssets().open(fileName);
			Document doc = dombuilder.parse(is);
			Element root = doc.getDocumentElement();
			// Every "homedate" element under the root is read, and each must contain the six child
			// tags with text. A missing child makes item(0) null, and the resulting
			// NullPointerException is not among the caught types, so it leaves the method after
			// the finally block closes the stream.
			NodeList homeDataElements = root.getElementsByTagName("homedate"); // 按标签获取节点
			for (int i = 0; i < homeDataElements.getLength(); i++) {
				Element homeData = (Element) homeDataElements.item(i);

				Element home_update = (Element) homeData.getElementsByTagName(
						"updateTime").item(0);
				Element home_ad = (Element) homeData
						.getElementsByTagName("home_ad").item(0);
				Element home_daily = (Element) homeData.getElementsByTagName(
						"home_daily").item(0);
				Element home_service = (Element) homeData.getElementsByTagName(
						"home_service").item(0);
				Element home_news = (Element) homeData.getElementsByTagName(
						"home_news").item(0);
				Element home_androidConfig = (Element) homeData.getElementsByTagName(
						"home_androidConfig").item(0);

				// Each value is logged before it is saved.
				Logger.log("LinkPageActivity", "updateTime = " + home_update.getFirstChild().getNodeValue());
				Logger.log("LinkPageActivity", "home_ad = " + home_ad.getFirstChild().getNodeValue());
				Logger.log("LinkPageActivity", "home_daily = " + home_daily.getFirstChild().getNodeValue());
				Logger.log("LinkPageActivity", "home_service = " + home_service.getFirstChild().getNodeValue());
				Logger.log("LinkPageActivity", "home_news = " + home_news.getFirstChild().getNodeValue());
				Logger.log("LinkPageActivity", "home_androidConfig = " + home_androidConfig.getFirstChild().getNodeValue());

				// Each homedate element's six values go to the matching save method in turn, so
				// the DAO is called once per element.
				homeDataDao.saveUpdateTime(home_update.getFirstChild().getNodeValue());
				homeDataDao.saveAdData(home_ad.getFirstChild().getNodeValue());
				homeDataDao.saveCityHelper(home_daily.getFirstChild().getNodeValue());
				homeDataDao.saveActivityCard(home_service.getFirstChild().getNodeValue());
				homeDataDao.saveCityInfoCard(home_news.getFirstChild().getNodeValue());
				homeDataDao.saveAndroidConfig(home_androidConfig.getFirstChild().getNodeValue());

			}

		} catch (IOException | SAXException | ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 初始化指示器icon
	 */
	private void initIndicators() {
		// The indicators must be the first six children of R.id.ll; fewer children make getChildAt
		// return null, and setEnabled then throws.
		indicatorLayout = (LinearLayout) findViewById(R.id.ll);
		indicatorViews = new ImageView[VIEW_PAGE_RES_IDS.length];
		for (int i = 0; i < VIEW_PAGE_RES_IDS.length; i++) {
			indicatorViews[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicatorViews[i].setEnabled(true);
			indicatorViews[i].setOnClickListener(this);
			// The tag stores the page index, and onClick reads it back as an Integer.
			indicatorViews[i].setTag(i);
		}
		currentIndex = 0;
		// Only the current dot is disabled and all the others are enabled; updateIndicator relies
		// on this single-disabled state.
		indicatorViews[currentIndex].setEnabled(false);
	}

	/**
	 * 设置当前页面
	 */
	private void setCurrentPage(int position) {
		// Out-of-range positions are ignored, so a bad tag cannot move the pager.
		if (position < 0 || position >= VIEW_PAGE_RES_IDS.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// finish is called on the back key-down, and the event still goes to super afterwards.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新指示器图标状态
	 */
	private void updateIndicator(int position) {
		// Out-of-range positions and the page already marked are no-ops. For currentIndex 0 and
		// position 2, dot 2 is disabled, dot 0 is re-enabled and currentIndex becomes 2.
		if (position < 0 || position > VIEW_PAGE_RES_IDS.length - 1
				|| currentIndex == position) {
			return;
		}
		indicatorViews[position].setEnabled(false);
		indicatorViews[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// True only while a finger is dragging; settling and idle both clear it.
		isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// On the last page, a drag that still reports an offset of 0 pixels means the user is
		// pulling past the end. shouldNavigate limits this to a single navigation, because this
		// callback fires repeatedly.
		if (isLastPage && isDragging && positionOffsetPixels == 0 && shouldNavigate) {
			shouldNavigate = false;
			navigateToNextPage();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// isLastPage and the visibility check below both detect the final page, one from the array
		// length and one from the literal 5.
		isLastPage = position == VIEW_PAGE_RES_IDS.length - 1;
		updateIndicator(position);
		if (position == 5) {
			enterTextView.setVisibility(View.VISIBLE);
		} else {
			enterTextView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Besides the button and the text, only the indicators are registered here, so any other
		// clicked view is expected to carry an Integer tag.
		if (v.getId() == startButton.getId()) {
			navigateToNextPage();
			return;
		}
		if (v.getId() == enterTextView.getId()) {
			navigateToNextPage();
			return;
		}
		// 当前点击的图标
		int pos = (Integer) v.getTag();
		// updateIndicator ignores a call for the page already marked, so running it both here and
		// from onPageSelected leaves the dots consistent.
		setCurrentPage(pos);
		updateIndicator(pos);
	}

	/**
	 * 切换到下一新页面 主页或运行登录页
	 */
	@SuppressLint("StaticFieldLeak")
	private void navigateToNextPage() {
		// A new screen is started only on the splash path; otherwise the activity just finishes
		// and returns to whatever opened it.
		if (getIntent().getAction().equals("from_SplashActivity")) {
			DeviceUtil deviceUtil = new DeviceUtil(LinkPageActivity.this);
			String versionName = deviceUtil.getVersionName();
			// When the version name contains "2.7.13", the app's cached data is replaced with an
			// empty string before leaving.
			if (versionName.contains("2.7.13")) {
				app.setCachedData("");
			}
			// A blank login user id leads to LoginActivity, and any other value leads to
			// HomeActivity.
			Intent intent = StringUtils.isBlank(app.getLoginUserId()) ? new Intent(
					this, LoginActivity.class)
					: new Intent(LinkPageActivity.this,
					HomeActivity.class);
			startActivity(intent);
		}
		// The activity is finished on both paths.
		LinkPageActivity.this.finish();
	}

	/**
	 * 解压缩图片库
	 */
	@SuppressLint("StaticFieldLeak")
	private void unzipImagesInBackground() {
		// If a zip exists at HomepageFragment.IMAGE_ZIP_PATH2, the task deletes the image
		// directory and unzips that file into it. If there is no zip and the directory is missing,
		// it creates the directory and unzips the bundled pic.zip asset. If the directory already
		// exists and there is no zip, it does nothing.
		AsyncTask<Void, Void, Void> unzipTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				File oldImgFile = new File(AppConstants.PIC_ZIP_DIR);
				File oldZipFile = new File(HomepageFragment.IMAGE_ZIP_PATH2);
				if (oldZipFile.exists()) {
					Logger.log("fw", "have zip ");
					oldImgFile.delete();
					imageUtil.unzip(HomepageFragment.IMAGE_ZIP_PATH2,
							AppConstants.PIC_ZIP_DIR);
					return null;
				}
				if (!oldImgFile.exists()) {
					Logger.log("fw", "no zip file");
					try {
						InputStream in = null;
						// mkdir creates only the last directory level, so the parent of
						// PIC_ZIP_DIR must already exist for this to succeed.
						oldImgFile.mkdir();
						in = getAssets().open("pic.zip");
						imageUtil.unzip(in,
								AppConstants.PIC_ZIP_DIR);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

			}
		};
		// Runs on THREAD_POOL_EXECUTOR so the unzip does not wait behind other AsyncTasks on the
		// serial executor.
		unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
