/*
 * Extends ScrollView to report three things to one ScrollListener: every scroll change, ongoing
 * scrolling, and the moment scrolling stops. Lifting the finger starts a check that compares the
 * scroll position 100 ms apart and repeats while the position keeps changing. onScrollChanged
 * forwards every position change directly.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可延迟加载的ScrollView
 */
public class LazyScrollView  extends ScrollView {

	private int lastScrollY;

	private Runnable scrollCheck;

	private ScrollListener scrollListener;

	public LazyScrollView(Context context) {
		super(context);
		initListeners();
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	private void initListeners() {

		// 每100ms检查一次滚动位置，位置不再变化时视为滚动停止
		scrollCheck = new Runnable() {

			@Override
			public void run() {
				int st1 = getScrollY();
				// When the two positions are equal, polling ends: onScrollStopped fires once and
				// nothing is reposted. Otherwise the new position is saved and the check runs
				// again after 100 ms.
				if (lastScrollY == st1) {
					if (scrollListener != null) {
						scrollListener.onScrollStopped();
					}

				} else {

					if (scrollListener != null) {
						scrollListener.onScrolling();
					}
					lastScrollY =LazyScrollView.this.getScrollY();
					LazyScrollView.this.postDelayed(scrollCheck, 100);
				}

			}
		};

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					lastScrollY = LazyScrollView.this.getScrollY();
					LazyScrollView.this.removeCallbacks(scrollCheck);
					LazyScrollView.this.postDelayed(scrollCheck, 100);
				}

				// Returning false leaves the touch to ScrollView, so scrolling and flinging still
				// work; the listener only watches for ACTION_UP.
				return false;
			}

			
		});

	}

	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * 将滚动位置变化转发给监听器
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged2(l, t, oldl, oldt);
		}
	}

	/**
	 * 监听接口
	 */
	public interface ScrollListener {

		void onScrollStopped();

		void onScrollChanged2(int l, int t, int oldl, int oldt);

		void onScrolling();
	}

}
