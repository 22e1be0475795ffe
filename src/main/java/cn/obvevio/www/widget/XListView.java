/*
 * Extends ListView with a pull-down header and a load-more footer, both of which report through
 * IXListViewListener. onTouchEvent grows the header container with the finger at a reduced rate;
 * on lift it either starts a refresh or collapses the header. The footer starts loading when
 * tapped or when scrolling stops at the last position. mPullRefreshing and mPullLoading block
 * repeat starts until stopRefresh and stopLoadMore clear them. Every touch event also goes on to
 * ListView for normal scrolling.
 */
package cn.obvevio.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvevio.www.R;

/**
 * 下拉刷新、上拉加载更多的列表。addHeader 之后头部占列表第 0 项；
 * 底部“查看更多”在 setPullLoadEnable(true) 且未被 hideFoot 隐藏时显示。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 松开即刷新的下拉距离与头部高度之比 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private View mHeaderView, mHeaderContainer, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Full height of the header content. The container height is compared against it to choose
	 * between refreshing and snapping back.
	 */
	private int mHeaderHeight;
	private boolean mHeaderAdded, mPullRefreshing, mEnablePullLoad, mPullLoading;
	/**
	 * Raw Y of the previous touch event. It is -1 between gestures, so the next event starts from
	 * its own position.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Read from the layout params, so the header content must have a fixed pixel height in its
		// layout; MATCH_PARENT or WRAP_CONTENT would give a negative value.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added once and not selectable. Visibility is switched on its content, while the footer
		// view itself stays in the list.
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	/** 加上下拉刷新的头部，列表位置从此多出第 0 项 */
	public void addHeader() {
		// Guarded so that repeat calls do not add the header twice.
		if (!mHeaderAdded) {
			mHeaderAdded = true;
			addHeaderView(mHeaderView, null, false);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 隐藏“查看更多” */
	public void hideFoot() {
		mFooterContent.setVisibility(View.GONE);
	}

	/** 显示“查看更多” */
	public void xianshiFoot() {
		// Does nothing while pull loading is off, so it cannot undo setPullLoadEnable(false).
		if (mEnablePullLoad) {
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	/** 只显示正在刷新的头部，不回调 onRefresh（调用方自己发请求） */
	public void startRefresh() {
		// Sets the flag first so that updateHeaderState shows the progress bar; the header stays
		// open until stopRefresh.
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		updateHeaderState();
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			updateHeaderState();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	private void startLoadMore() {
		// Requires the footer content to be visible, so hideFoot also blocks loading by tap or
		// scroll. mPullLoading blocks a second load before stopLoadMore.
		if (mEnablePullLoad && !mPullLoading
				&& mFooterContent.getVisibility() == View.VISIBLE) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// Heights from an upward drag that go below zero are clamped to 0.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		mHeaderContainer.requestLayout();
	}

	private void updateHeaderState() {
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
			mHeaderHint.setText("松开刷新");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			int visible = mHeaderContainer.getLayoutParams().height;
			// The header moves only when it was added, no refresh is running, the list is at its
			// top, and either the header is already open or the finger moves down. An upward move
			// on a closed header scrolls the list normally.
			if (mHeaderAdded && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// For example, a closed header and a finger 90 px lower give 90/1.8 = 50 px. With
				// a content height of 60, release-to-refresh appears after more than 108 px of
				// pull.
				int height = (int) (visible + deltaY / PULL_RATIO);
				if (height == visible) {
					// 移动不足一个像素时先累计
					break;
				}
				setHeaderHeight(height);
				updateHeaderState();
				// Keeps row 0 in place so the list does not scroll away from the header while it
				// grows.
				setSelection(0);
			}
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderAdded && !mPullRefreshing && mHeaderContainer.getLayoutParams().height > 0) {
				if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
					// Past full height, the header settles at full height and onRefresh fires; a
					// direct call to startRefresh does not fire it.
					startRefresh();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// A pull that is too short closes the header without any callback.
					setHeaderHeight(0);
					updateHeaderState();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so stopping with the footer showing reaches
		// startLoadMore, whose own checks decide whether anything happens.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is needed on each scroll step.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * Fires only when a pull is released past full height, never from startRefresh.
		 */
		void onRefresh();

		/**
		 * Fires at most once until stopLoadMore is called.
		 */
		void onLoadMore();
	}
}
