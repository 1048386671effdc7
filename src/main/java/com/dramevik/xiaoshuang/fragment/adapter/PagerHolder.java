/*
 * Keeps the LoopViewPager given at construction beside a HomeMonthAdapter field.
 */
package com.dramevik.xiaoshuang.fragment.adapter;

import com.dramevik.xiaoshuang.fragment.loopviewpager.LoopViewPager;

public class PagerHolder {
	private HomeMonthAdapter adapter;
	private LoopViewPager viewPager;
	
	public PagerHolder(LoopViewPager viewPager) {
		super();
		this.viewPager = viewPager;
	}
}
