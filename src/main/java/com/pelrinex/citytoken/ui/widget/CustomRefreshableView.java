/*
 * Adds a pull-to-refresh header above a web content area, inflated at child index 0 and hidden by
 * a negative top margin equal to its height. HomeActivity forwards touches to handleTouch, which
 * moves the header by half the drag distance and switches status between pull-to-refresh and
 * release-to-refresh. On release, SnapToRefreshTask slides the header to margin 0 and calls the
 * refresh listener, or CollapseTask slides it back out of view. Callers end a refresh with
 * finishRefresh, which also stores the time shown by the last-updated label, keyed per refreshId.
 */
package com.pelrinex.citytoken.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrinex.citytoken.R;
import com.pelrinex.citytoken.ui.activity.HomeActivity;

/**
 * 下拉刷新自定義View, 第二個子View需為RelativeLayout,
 * 其內含放置內容的LinearLayout與底部的RelativeLayout
 */
public class CustomRefreshableView extends LinearLayout implements HomeActivity.TouchListener {
	
	/**
	 * 下拉狀態
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;

	/**
	 * 釋放立即刷新狀態
	 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;

	/**
	 * 正在刷新狀態
	 */
	public static final int STATUS_REFRESHING = 2;

	/**
	 * 刷新完成或未刷新狀態
	 */
	public static final int STATUS_DONE = 3;

	/**
	 * 每次動畫移動header的距離
	 */
	public static final int HIDE_OFFSET = -20;
	
	/**
	 * Month is fixed at 30 days and year at 12 such months, which is 360 days; these are used only
	 * to bucket elapsed time in the label.
	 */
	public static final long ONE_MINUTE = 1000 * 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	public static final long ONE_MONTH = ONE_DAY * 30;
	public static final long ONE_YEAR = ONE_MONTH * 12;
	
	/**
	 * refreshId is appended, so id 2 stores under "updated_at2"; with no id set the key is
	 * "updated_at-1".
	 */
	private static final String UPDATED_AT_KEY = "updated_at";
	
	// the ID that keeps the update time of each view apart
	private int refreshId = -1;

	private View headerView; // the header View
	private ProgressBar progressBar; // the loading progress bar
	private ImageView arrowImage; // down arrow
	private TextView descriptionText; // description
	private TextView updatedAtText; // Label of last update time
	
	private LinearLayout listContainer;
	private ScrollAwareWebView contentView; // the content view being refreshed
	private RelativeLayout contentContainer;
	private RelativeLayout footerLayout;	// bottom layout
	
	private OnRefreshListener refreshListener;

	/**
	 * Keeps the setup in onLayout to the first layout pass that changes size.
	 */
	private boolean initialized; // whether the header has been laid out once
	private boolean isPulling; // whether the content is at its top and may be pulled

	private float initialTouchX;
	
	/**
	 * The header's height, negated: a 150 px header gives -150, which places it fully above the
	 * view.
	 */
	private int hiddenTopMargin; // The top margin to hide header layout
	private int status = STATUS_DONE; // state for refreshing
	/**
	 * updateHeaderState redraws only when status differs from this; handleTouch sets it after each
	 * consumed event.
	 */
	private int lastStatus = status;
	
	private int touchSlop;
	private ViewGroup.MarginLayoutParams headerParams; // the layout params of header
	
	private SharedPreferences preferences;
	private long lastUpdateTime;
	
	public float touchStartY;
	
	private HomeActivity.TouchListener touchInterceptor;

	private GestureDetector gestureDetector;
	
	private ListView listView;
	
	/**
	 * refresh listener
	 */
	public interface OnRefreshListener {

		/**
		 * Call when we need to refresh
		 */
		void onRefresh();

	}
	
    /**
	 * whether pulling to refresh is enabled
	 */
	public boolean pullEnabled = true;
	
	private int pendingOffset = 0;

	public CustomRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		headerView = LayoutInflater.from(context).inflate(
				R.layout.custom_pull_to_refresh, null, true);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
		arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
		descriptionText = (TextView) headerView.findViewById(R.id.description);
		updatedAtText = (TextView) headerView.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateLastUpdatedText();
		setOrientation(VERTICAL);
		// Putting the header at index 0 pushes the layout's own first child to index 1, where
		// onLayout and setIsAbleToPull look for it.
		addView(headerView, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !initialized) {
			// The header must already be measured here; otherwise its height is 0 and nothing
			// would be hidden.
			hiddenTopMargin = -headerView.getHeight();
			headerParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
			headerParams.topMargin = hiddenTopMargin;
			
			contentContainer = (RelativeLayout)this.getChildAt(1);
			listContainer = (LinearLayout)contentContainer.getChildAt(0);
			contentView = (ScrollAwareWebView)listContainer.getChildAt(0);
			footerLayout = (RelativeLayout)contentContainer.getChildAt(1);
			
			if (headerParams.topMargin != hiddenTopMargin) {
				headerParams.topMargin = hiddenTopMargin;
				headerView.setLayoutParams(headerParams);
			}
			updateViewLayout(headerView, headerParams);
			((HomeActivity) getContext()).addTouchListener(this);
			initialized = true;
		}
	}

	/**
	 * Set a listener to active refresh
	 * 
	 * @param refreshListener
	 *            the onFreshListener
	 * @param id
	 *            the id of this refreshable view
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener, int id) {
		this.refreshListener = refreshListener;
		this.refreshId = id;
	}

	/**
	 * Call when finishing refreshing
	 */
	public void finishRefresh() {
		// The status is DONE at once, so handleTouch stops treating the view as refreshing before
		// the collapse animation ends.
		status = STATUS_DONE;
		// record the update time
		preferences
				.edit()
				.putLong(UPDATED_AT_KEY + refreshId, System.currentTimeMillis())
				.commit();
		// Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
		// serial executor.
		new CollapseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * To judge whether the content is at its top, so that pulling is enabled
	 */
	private void setIsAbleToPull(MotionEvent event) {
		// The child hierarchy is read again on every touch, so the fields follow any replaced
		// content view.
		contentContainer = (RelativeLayout)this.getChildAt(1);
		listContainer = (LinearLayout)contentContainer.getChildAt(0);
		contentView = (ScrollAwareWebView)listContainer.getChildAt(0);
		if (contentView != null) {
			// getTop checks the web view's position inside its container, not its scroll offset;
			// handleTouch checks the scroll offset separately through getScrollY.
			if (contentView.getTop() == 0) {
				if (!isPulling) {
					// The start point is taken only on the event that first enables pulling, so a
					// drag keeps its origin across moves.
					touchStartY = event.getRawY();
				}
				isPulling = true;
			} else {
				// 內容不在頂部時將header完全隱藏
				if(headerParams.topMargin != hiddenTopMargin) {
					headerParams.topMargin = hiddenTopMargin;
					headerView.setLayoutParams(headerParams);
				}
				isPulling = false;
			}
		}
	}

	/**
	 * Update status of header
	 */
	private void updateHeaderState() {
		if (lastStatus != status) {
			if (status == STATUS_PULL_TO_REFRESH) {
				descriptionText.setText(getResources().getString(
						R.string.pull_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage.setBackgroundResource(R.mipmap.refrshloading_1);
			} else if (status == STATUS_RELEASE_TO_REFRESH) {
				descriptionText.setText(getResources().getString(
						R.string.release_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage.setBackgroundResource(R.mipmap.refrshloading_1);
			} else if (status == STATUS_REFRESHING) {
				descriptionText.setText(getResources().getString(R.string.refreshing));
				arrowImage.setImageBitmap(null);
				startLoadingAnimation();
			}
			updateLastUpdatedText();
		}
	}
	
	private void startLoadingAnimation() {
			arrowImage.setBackgroundResource(R.drawable.pullrefresh_loading);
			final AnimationDrawable animationDrawable = (AnimationDrawable) arrowImage.getBackground();
			animationDrawable.start();
	}

	/**
	 * Đồng bộ mũi tên hướng xuống với tình trạng header
	 */
	private void rotateArrow() {
		// Pulling turns the arrow from 180 to 360 degrees, release turns it from 0 to 180, and any
		// other status gives 0 to 0; setFillAfter keeps the end angle.
		float pivotX = arrowImage.getWidth() / 2f;
		float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (status == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (status == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrowImage.startAnimation(animation);
	}
	
	/**
	 * Hiển thị thời gian update cuối cùng
	 */
	private void updateLastUpdatedText() {
		// -1 is the default when nothing was stored, and it selects the not-updated-yet text.
		lastUpdateTime = preferences.getLong(UPDATED_AT_KEY + refreshId, -1);
		// Example: a refresh 90 minutes ago gives 5,400,000 ms, which is at least ONE_HOUR but
		// below ONE_DAY. Integer division by 3,600,000 gives 1, so the label reads 1小时. A negative
		// value means the stored time is later than the clock.
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		long timeIntoFormat;
		String updateAtValue;
		if (lastUpdateTime == -1) {
			updateAtValue = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updateAtValue = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			updateAtValue = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < ONE_HOUR) {
			timeIntoFormat = timePassed / ONE_MINUTE;
			String value = timeIntoFormat + "分钟";
			updateAtValue = String.format(
					getResources().getString(R.string.updated_at), value);
		} else if (timePassed < ONE_DAY) {
			timeIntoFormat = timePassed / ONE_HOUR;
			String value = timeIntoFormat + "小时";
			updateAtValue = String.format(
					getResources().getString(R.string.updated_at), value);
		} else if (timePassed < ONE_MONTH) {
			timeIntoFormat = timePassed / ONE_DAY;
			String value = timeIntoFormat + "天";
			updateAtValue = String.format(
					getResources().getString(R.string.updated_at), value);
		} else if (timePassed < ONE_YEAR) {
			timeIntoFormat = timePassed / ONE_MONTH;
			String value = timeIntoFormat + "个月";
			updateAtValue = String.format(
					getResources().getString(R.string.updated_at), value);
		} else {
			timeIntoFormat = timePassed / ONE_YEAR;
			String value = timeIntoFormat + "年";
			updateAtValue = String.format(
					getResources().getString(R.string.updated_at), value);
		}
		updatedAtText.setText(updateAtValue);
	}
	
	/**
	 * Nhận sự kiện chạm từ HomeActivity và phán đoán có cho phép pull hay không
	 * @return có xử lý touch event này hay không
	 */
	@Override
	public boolean handleTouch(MotionEvent event) {
		// Runs first so isPulling, and touchStartY if pulling just became possible, reflect this
		// event.
		setIsAbleToPull(event);
		if (isPulling && pullEnabled) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				{
					touchStartY = event.getRawY();
					initialTouchX = event.getRawX();
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					float curY = event.getRawY();
					float curX = event.getRawX();
	
					// Finger distance downward since touchStartY in pixels, not yet a margin.
					int topMargin = (int) (curY - touchStartY);
					float margin = (initialTouchX - curX);
	
					// An upward drag with the header already hidden is left to the content.
					if (topMargin <= 0 && headerParams.topMargin <= hiddenTopMargin) {
						return false;
					}
	
					// Any upward drag or downward drag shorter than touchSlop returns here, so the
					// header moves only after a downward drag of at least touchSlop.
					if (topMargin < touchSlop) {
						return false;
					}
	
					// The web view is scrolled inside, so the origin moves to 10 px above the
					// finger, and a later pull is measured from there.
					if (contentView.getScrollY() > 0 && headerParams.topMargin == hiddenTopMargin) {
						touchStartY = curY - 10;
						return false;
					}
	
					if (status != STATUS_REFRESHING) {
						// The status is chosen from the margin set by the previous move, so
						// release-to-refresh starts one move after the header passes 0.
						if (headerParams.topMargin > 0) {
							status = STATUS_RELEASE_TO_REFRESH;
						} else {
							status = STATUS_PULL_TO_REFRESH;
						}
						// Example with a hidden margin of -150: a 205 px drag becomes 200, halved
						// to 100, giving a margin of -50; a 405 px drag gives 200 - 150 = 50,
						// which is past 0.
						if (topMargin < 0) {
							topMargin = topMargin + 5;
						} else {
							topMargin = topMargin - 5;
						}
						headerParams.topMargin = (topMargin / 2)
								+ hiddenTopMargin;
						headerView.setLayoutParams(headerParams);
					}
					if ((status == STATUS_PULL_TO_REFRESH)
							|| (status == STATUS_RELEASE_TO_REFRESH)
							|| (status == STATUS_REFRESHING)) {
						// The footer stays hidden while the header is out or refreshing;
						// CollapseTask and the release branch show it again.
						footerLayout.setVisibility(View.GONE);
					}
	
					break;
				}
				// Covers ACTION_UP, ACTION_CANCEL and every other action besides down and move.
				default:
				{
					
					// Releasing past the top edge starts a refresh; releasing before it collapses
					// the header and shows the footer.
					if (status == STATUS_RELEASE_TO_REFRESH) {
						new SnapToRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (status == STATUS_PULL_TO_REFRESH) {
						footerLayout.setVisibility(View.VISIBLE);
						new CollapseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				}
			}
			// Only pull states consume the event; the pressed and focus state is cleared on the
			// web view and both containers. During REFRESHING or DONE the method returns false.
			if (status == STATUS_PULL_TO_REFRESH || status == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderState();
				contentView.setPressed(false);
				contentView.setFocusable(false);
				contentView.setFocusableInTouchMode(false);
				
				contentContainer.setPressed(false);
				contentContainer.setFocusable(false);
				contentContainer.setFocusableInTouchMode(false);
				
				listContainer.setPressed(false);
				listContainer.setFocusable(false);
				listContainer.setFocusableInTouchMode(false);
				lastStatus = status;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the header back up step by step until it is hidden
	 */
	class CollapseTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Before the first layout there are no params, and onCollapsed then does nothing
			// either.
			if (headerParams == null) {
				return 0;
			}
			int topMargin = headerParams.topMargin;
			while (true) {
				// Moves 20 px every 10 ms. From margin 0 with a hidden margin of -150, it
				// publishes -20 through -140 (7 steps), then clamps -160 to -150 and returns it.
				topMargin = topMargin + HIDE_OFFSET;
				if (topMargin <= hiddenTopMargin) {
					topMargin = hiddenTopMargin;
					break;
				}
				// onProgressUpdate applies each value on the main thread.
				publishProgress(topMargin);
				sleepQuietly(10);
			}
			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateMarginTop(topMargin);
		}

		protected void updateMarginTop(Integer... topMargin) {
			if (headerParams == null) {
				return;
			}
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// onPostExecute runs on the main thread, so the final margin, footer and DONE status
			// are applied there.
			onCollapsed(topMargin);
		}

		protected void onCollapsed(Integer topMargin) {
			if (headerParams == null) {
				return;
			}
			headerParams.topMargin = topMargin;
			headerView.setLayoutParams(headerParams);
			footerLayout.setVisibility(View.VISIBLE);
			status = STATUS_DONE;
		}
	}

	/**
	 * Moves the header up until it sits at the top edge, then starts refreshing
	 */
	class SnapToRefreshTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Example: from margin 50 it publishes 30 and 10, then clamps -10 to 0.
			int topMargin = headerParams.topMargin;
			while (true) {
				topMargin = topMargin + HIDE_OFFSET;
				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				sleepQuietly(10);
			}
			// The status is set before the final publish, so updateHeaderState on the main thread
			// shows the refreshing text and starts the animation.
			status = STATUS_REFRESHING;
			publishProgress(0);
			if (refreshListener != null) {
				// onRefresh is called from doInBackground, so it runs on the AsyncTask worker
				// thread, not the main thread.
				refreshListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeaderState();
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}
	}

	/**
	 * An interrupt is only logged, and the calling loop continues with its next step.
	 */
	private void sleepQuietly(int millis) {
		try {
			Thread.sleep(millis);
		}catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
}
