/*
 * Draws a row of equal-width text tabs above a thin sliding bar and a grey divider, and keeps the
 * tabs and a ViewPager in step. init builds these three rows in every constructor. setData then
 * adds the tabs, sizes the bar, swaps the pager's scroller for one with a fixed duration, hooks
 * both listeners and sets the adapter. Swiping moves the bar through onPageScrolled and checks a
 * tab through onPageSelected. Checking a tab, by the user or by code, goes through
 * onCheckedChanged, which sets the pager's page and tells the optional OnPagerChangedListener. Tab
 * i, page i and fragment i share one index.
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout implements
		RadioGroup.OnCheckedChangeListener {
	private String[] tabs;
	private List<Fragment> fragments;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private View indicator;
	private int tabWidth;
	private OnPagerChangedListener onPagerChangedListener;
	/**
	 * Page last reported by onPageSelected. onPageScrolled compares the scrolled position against
	 * it to pick the formula for the bar's offset.
	 */
	private int current;
	private int indicatorColor = -1;
	private float indicatorHeight = -1;
	/**
	 * Scroll time in milliseconds that FixSpeedScroller uses for page scrolls. It is read each
	 * time a scroll starts.
	 */
	private int mDuration=150;
	/**
	 * Tab checked at the end of setData, so setIndex only has an effect if it is called before
	 * setData.
	 */
	private int index=0;

	/**
	 * Serves pages straight from the fragments list, so that list's size sets the page count. It
	 * must match the number of tabs for the shared index to hold.
	 */
	private class FgAdapter extends FragmentPagerAdapter {

		public FgAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	public ViewPagerIndicator(Context context) {
		super(context);
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Child order is tabs, then the 1.5dp bar, then the 0.5dp divider. The bar stays full
		// width until setData narrows it to one tab.
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		radioGroup = new RadioGroup(getContext());
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		radioGroup.setPadding(dip2px(getContext(), 12), 0, dip2px(getContext(), 12), 0);
		android.widget.LinearLayout.LayoutParams rgParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(radioGroup, rgParams);

		indicator = new View(getContext());
		indicator.setBackgroundColor(0xff00b1f1);
		android.widget.LinearLayout.LayoutParams indicatorParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(getContext(), 1.5F));
		this.addView(indicator, indicatorParams);
		View view = new View(getContext());
		view.setBackgroundColor(0xffd7d7d7);
		android.widget.LinearLayout.LayoutParams lineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(getContext(), 0.5F));
		this.addView(view, lineParams);
	}

	public void setData(String[] tabs, final ViewPager viewPager,
			List<Fragment> list) {
		this.tabs = tabs;
		this.viewPager = viewPager;
		this.fragments = list;
		// Reflection replaces the pager's private scroller field. If the field cannot be found or
		// set, the error is logged and the pager keeps its own scroll speed.
		try {
			Field mScroller;    
	        mScroller = ViewPager.class.getDeclaredField("mScroller");    
	        mScroller.setAccessible(true);    
	        Interpolator sInterpolator = new AccelerateInterpolator();
	        FixSpeedScroller scroller = new FixSpeedScroller(getContext(),// 用到个补间加速器和一个固定速度的自定义Scroller类（后边有）  
	                sInterpolator );  
	        mScroller.set(viewPager, scroller);    
		} catch (Exception e) {
			Log.e("ViewPagerIndicator", e.getMessage());
		}   
		
		// Width 0 with weight 1 gives each button an equal share of the group's width.
		android.widget.RadioGroup.LayoutParams rbParams = new android.widget.RadioGroup.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		rbParams.weight = 1;
		int padding = dip2px(getContext(), 8F);
		for (int i = 0; i < tabs.length; i++) {
			RadioButton rb = new RadioButton(getContext());
			rb.setText(tabs[i]);
			rb.setTextColor(Color.BLACK);
			rb.setTextSize(16);
			rb.setPadding(padding, padding, padding, padding);
			rb.setBackgroundColor(Color.TRANSPARENT);
			// With the button drawable removed, each tab shows only its centred text.
			rb.setButtonDrawable(null);
			rb.setGravity(Gravity.CENTER);
			radioGroup.addView(rb, rbParams);
		}
		radioGroup.setOnCheckedChangeListener(this);

		// 计算每个tab宽度
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindow().getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator
				.getLayoutParams();
		// For example, a 1080px wide screen with 3 tabs gives a 360px bar. The width comes from
		// the display, not from this view, and an empty tabs array would divide by zero. The
		// context must be an Activity here and a FragmentActivity below.
		tabWidth = width / tabs.length;
		indicatorParams.width = tabWidth;
		indicator.setLayoutParams(indicatorParams);

		FgAdapter adapter = new FgAdapter(
				((FragmentActivity) getContext()).getSupportFragmentManager());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
				radioGroup.check(radioGroup.getChildAt(position).getId());
			}

			@Override
			public void onPageScrolled(int pos, float posOffset,
					int posOffsetPix) {
				LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator
						.getLayoutParams();
				Log.d("viewpager", current + "," + pos
						+ "," + posOffset + "," + posOffsetPix);
				// With tabWidth 360 and current 1: pos 0 at offset 0.5 gives 360*(0+0.5)=180, pos
				// 2 at offset 0.25 gives 360*(1+0.25)=450, and pos 1 keeps the bar at 360.
				if (current > pos) {
					indicatorParams.leftMargin = (int) (tabWidth
							* (current - 1 + posOffset));
				} else if (current < pos) {
					indicatorParams.leftMargin = (int) (tabWidth
							* (current + posOffset));
				} else if (current == pos) {
					indicatorParams.leftMargin = tabWidth * current;
				}
				indicator.setLayoutParams(indicatorParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(adapter);
		// This runs after setAdapter, so the setCurrentItem call made by onCheckedChanged has
		// pages to select.
		radioGroup.check(radioGroup.getChildAt(index).getId());

	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup gives each added button a generated id, so the checked id is turned back into
		// a child index, which is also the page index.
		int i = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
		viewPager.setCurrentItem(i);
		if (onPagerChangedListener != null) {
			onPagerChangedListener.onPagerChanged(i);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 1.5dp at density
		// 3 gives 4.5+0.5=5.0, which is 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public interface OnPagerChangedListener {
		public void onPagerChanged(int currentPosition);
	}

	public void setOnPagerChangedListener(
			OnPagerChangedListener onPagerChangedListener) {
		this.onPagerChangedListener = onPagerChangedListener;
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		indicator.setBackgroundColor(color);
	}

	/**
	 * height is taken in dp and converted to pixels before the bar's layout is updated.
	 */
	public void setIndicatorHeight(float height) {
		this.indicatorHeight = height;
		LayoutParams indicatorParams = (LayoutParams) indicator.getLayoutParams();
		indicatorParams.height = dip2px(getContext(), height);
		indicator.setLayoutParams(indicatorParams);
	}

	/**
	 * Both startScroll overloads pass mDuration in place of the requested duration, so every
	 * scroll the pager starts through this scroller takes the same time.
	 */
	private class FixSpeedScroller extends Scroller {

		public FixSpeedScroller(Context context) {
			super(context);
		}

		public FixSpeedScroller(Context context,
				Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx,
				int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx,
				int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	/**
	 * Takes effect on the next scroll, because FixSpeedScroller reads the field each time a scroll
	 * starts.
	 */
	public void setmDuration(int time) {
		this.mDuration = time;
	}
}
