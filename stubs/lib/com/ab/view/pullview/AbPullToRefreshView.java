// Stand-in for the AndBase pull-to-refresh container: a vertical LinearLayout around a list (or scroll view).
// Dragging down while the list is at its top shows the header row and, past a threshold, calls
// OnHeaderRefreshListener; dragging up at its bottom does the same with the footer row and
// OnFooterRefreshListener. onHeaderRefreshComplete()/onFooterRefreshComplete() hide the rows again.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbPullToRefreshView extends LinearLayout {

	/** 下拉刷新监听 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** 上拉加载监听 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdatedAt;

	private View footerView;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	private int touchSlop;
	/** 松开即刷新的拖动距离 */
	private int threshold;
	private float downY;
	private int pullState = PULL_NONE;
	private boolean headerRefreshing;
	private boolean footerRefreshing;

	public AbPullToRefreshView(Context context) {
		super(context);
		init();
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerView.setVisibility(GONE);
		addView(headerView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerView.setVisibility(GONE);
		// A content child filling the height would push the footer out of sight: let it take the rest instead.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child != headerView && lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
		addView(footerView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 下拉刷新完成：隐藏头部并记下更新时间 */
	public void onHeaderRefreshComplete() {
		if (headerRefreshing) {
			String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
			headerUpdatedAt.setText(getContext().getString(R.string.pull_to_refresh_update_date, time));
			headerUpdatedAt.setVisibility(VISIBLE);
		}
		headerRefreshing = false;
		headerView.setVisibility(GONE);
	}

	/** 上拉加载完成：隐藏底部 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		if (footerView != null) {
			footerView.setVisibility(GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			pullState = pullStateFor(ev.getY() - downY);
			return pullState != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_NONE) {
				pullState = pullStateFor(dy);
			}
			if (pullState == PULL_DOWN) {
				headerView.setVisibility(VISIBLE);
				headerProgress.setVisibility(GONE);
				headerImage.setVisibility(VISIBLE);
				headerImage.setRotation(dy >= threshold ? 180 : 0);
				headerText.setText(dy >= threshold ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (pullState == PULL_UP) {
				footerView.setVisibility(VISIBLE);
				footerProgress.setVisibility(GONE);
				footerImage.setVisibility(VISIBLE);
				footerImage.setRotation(-dy >= threshold ? 180 : 0);
				footerText.setText(-dy >= threshold ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pullState == PULL_DOWN) {
				if (release && dy >= threshold) {
					headerRefreshing = true;
					headerImage.setVisibility(GONE);
					headerProgress.setVisibility(VISIBLE);
					headerText.setText(R.string.pull_to_refresh_refreshing_label);
					headerListener.onHeaderRefresh(this);
				} else {
					headerView.setVisibility(GONE);
				}
			} else if (pullState == PULL_UP) {
				if (release && -dy >= threshold) {
					footerRefreshing = true;
					footerImage.setVisibility(GONE);
					footerProgress.setVisibility(VISIBLE);
					footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					footerListener.onFooterRefresh(this);
				} else {
					footerView.setVisibility(GONE);
				}
			}
			pullState = PULL_NONE;
			return true;
		}
		return false;
	}

	/** 拖动距离超过 touchSlop 且列表已到顶（下拉）或到底（上拉）时开始拉动 */
	private int pullStateFor(float dy) {
		View content = findContent(this);
		if (dy > touchSlop && headerListener != null && (content == null || !content.canScrollVertically(-1))) {
			return PULL_DOWN;
		}
		if (dy < -touchSlop && footerListener != null && footerView != null
				&& (content == null || !content.canScrollVertically(1))) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	/** 第一个列表或滚动视图（头部、底部之外） */
	private View findContent(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == headerView || child == footerView) {
				continue;
			}
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findContent((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
