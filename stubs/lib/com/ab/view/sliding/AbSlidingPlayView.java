// Stand-in for the AndBase sliding banner: pages added with addView(View) are shown one at a time, with a row
// of page dots at the bottom; startPlay() moves to the next page every few seconds, round and round.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

public class AbSlidingPlayView extends FrameLayout {

	/** 自动翻页间隔（毫秒） */
	private static final int PLAY_INTERVAL = 3000;

	private ViewFlipper flipper;
	private LinearLayout navLayout;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean playing;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			if (flipper.getChildCount() > 1) {
				flipper.showNext();
				updateNav();
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init();
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		flipper = new ViewFlipper(getContext());
		super.addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		navLayout = new LinearLayout(getContext());
		navLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		navLayout.setPadding(pad, pad, pad, pad);
		super.addView(navLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	/** 添加一页 */
	@Override
	public void addView(View page) {
		flipper.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View dot = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
		lp.leftMargin = dp(3);
		lp.rightMargin = dp(3);
		navLayout.addView(dot, lp);
		updateNav();
	}

	/** 页码点的水平位置（Gravity 值，如 Gravity.CENTER） */
	public void setNavHorizontalGravity(int gravity) {
		LayoutParams lp = (LayoutParams) navLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		navLayout.setLayoutParams(lp);
	}

	/** 开始自动轮播 */
	public void startPlay() {
		playing = true;
		handler.removeCallbacks(playNext);
		handler.postDelayed(playNext, PLAY_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	private void updateNav() {
		int current = flipper.getDisplayedChild();
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == current ? Color.WHITE : Color.GRAY);
			navLayout.getChildAt(i).setBackground(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
