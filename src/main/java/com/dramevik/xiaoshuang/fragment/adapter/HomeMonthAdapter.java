/*
 * Supplies a three-page LoopViewPager with month calendar views arranged as a ring: the current
 * month, the next and the previous. Pages are built once in the constructor and stay attached to
 * the pager, so instantiateItem only adds a view that has no parent and destroyItem leaves it in
 * place. Callers act on the page under viewPager.getCurrentItem(): reloading it, selecting a cell,
 * or reading its grid data or pick date. After a page change, updateAdjacentMonths re-dates the
 * other two pages relative to the current one, and scheduleHeightAnimation resizes the pager to
 * the current grid before applying a selection and that update.
 */
package com.dramevik.xiaoshuang.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.bean.DateOGrid;
import com.dramevik.xiaoshuang.fragment.loopviewpager.LoopViewPager;
import com.dramevik.xiaoshuang.view.MyGridView;

import anim.HeightAnimation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class HomeMonthAdapter extends PagerAdapter {

    private int count;
    /**
     * Ends up holding three views: index 0 is this month with today selected, 1 is next month and
     * 2 is previous month. The index arithmetic in updateAdjacentMonths and resetToToday relies on
     * this order.
     */
    private List<HomeMonthView> monthViews;
    private LoopViewPager viewPager;

    public HomeMonthAdapter(Context context, LoopViewPager vp) {
        count=3;
        viewPager=vp;
        for(int index=0;index<3;index++) {
            monthViews = new ArrayList<>();
            HomeMonthView view = new HomeMonthView(context, new LocalDate());
            view.highlightToday();
            monthViews.add(view);
            monthViews.add(new HomeMonthView(context, new LocalDate().plusMonths(1)));
            monthViews.add(new HomeMonthView(context, new LocalDate().minusMonths(1)));
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // Views stay attached across page changes, and adding a view that already has a parent
        // throws an IllegalStateException.
        if(monthViews.get(position).getParent()==null){
            container.addView(monthViews.get(position), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return monthViews.get(position);
    }

    /**
     * Left empty, so the three views are never removed from the pager and can be reused by
     * instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public void refreshCurrent(){
        monthViews.get(viewPager.getCurrentItem()).reload();
    }

    public void selectItem(int position) {
        monthViews.get(viewPager.getCurrentItem()).selectPosition(position);
    }

    public void updateAdjacentMonths() {
        // Update next and previous month
        HomeMonthView next,pre;
        int currentItem = viewPager.getCurrentItem();
        // The pages form a ring: with currentItem 2, next is (2+1)%3 = 0 and previous is (2+2)%3 =
        // 1.
        next = monthViews.get((currentItem + 1) % 3);
        pre= monthViews.get((currentItem + 2) % 3);
        // setPickTime reloads a page only when its month differs, so a neighbour that already
        // shows the right month is not rebuilt.
        LocalDate currentTime = monthViews.get(currentItem).getCurrentPickTime();
        next.setPickTime(currentTime.plusMonths(1));
        pre.setPickTime(currentTime.minusMonths(1));
    }

    public void resetToToday() {
        // Uses the fixed indexes from the constructor layout and moves the pager to page 0 only
        // after all three dates are reset.
        HomeMonthView current = monthViews.get(0);
        HomeMonthView next = monthViews.get(1);
        HomeMonthView pre = monthViews.get(2);
        current.setPickTime(new LocalDate());
        current.highlightToday();
        next.setPickTime(new LocalDate().plusMonths(1));
        pre.setPickTime(new LocalDate().minusMonths(1));
        viewPager.setCurrentItem(0);
    }

    public void scheduleHeightAnimation(final int position){
        // The height is measured now, when the call is made; the animation itself starts 500 ms
        // later on the pager's handler.
        final int gridHeight = ((MyGridView)monthViews.get(viewPager.getCurrentItem()).findViewById(R.id.mgridview)).getListViewHeightBasedOnChildren();
        // When the measured height is 60 the method returns without animating, so no selection or
        // neighbour update happens in that case.
        if(gridHeight==60){
            return ;
        }
        viewPager.postDelayed(() -> animateHeight(gridHeight, position), 500);
    }

    private void animateHeight(final int height, final int position) {
        // Animates from the pager's current layout height to the measured grid height.
        int startHeight = viewPager.getLayoutParams().height;
        Animation heightAnimation = new HeightAnimation(viewPager, startHeight, height);
        heightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Selection and neighbour re-dating run 10 ms after the animation ends, posted to
                // the pager rather than run inside the callback.
                viewPager.postDelayed(() -> applySelection(position), 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void applySelection(int position) {
                selectItem(position);
                updateAdjacentMonths();
            }
        });
        viewPager.startAnimation(heightAnimation);
    }


    /**
     * Every page's grid gets the same listener, so clicks are handled the same way whichever month
     * is showing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClick) {
        for(int index=0;index<monthViews.size();index++){
            ((MyGridView)monthViews.get(index).findViewById(R.id.mgridview)).setOnItemClickListener(onItemClick);
        }
    }

    public void refreshAll() {
        for(int index=0;index<monthViews.size();index++){
            monthViews.get(index).reload();
        }
    }

    /**
     * Returns the current page's own list, which buildCalendarGrid clears and refills in place, so
     * the caller sees later rebuilds.
     */
    public List<DateOGrid> getCurrentListData(){
        return monthViews.get(viewPager.getCurrentItem()).getCurrentListData();
    }
    public LocalDate getCurrentPickTime(){
        return monthViews.get(viewPager.getCurrentItem()).getCurrentPickTime();
    }

}
