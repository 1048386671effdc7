/*
 * Builds a tabbed screen in code: a frame of body pages fills the space above a one-pixel line and
 * a bar of equal-width tabs. setParamters rebuilds the tabs from titles and two icon arrays, and
 * addBodyView adds pages in tab order. Either can be called first, because each applies
 * currentIndex, the one piece of state they share. A tap runs selectTab, which shows the page and
 * icons through showTab and then reports to the listener.
 */
package com.dramevik.xiaoshuang.view.slideview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one body view per tab above a bottom bar of icon-and-title tabs. Tapping a
 * tab shows its body and tells the listener. A tab may carry an unread dot.
 */
public class SlideTabView extends LinearLayout {
    private final FrameLayout body;
    private final LinearLayout tabBar;
    private final List<View> bodyViews = new ArrayList<>();
    private final List<ImageView> tabIcons = new ArrayList<>();
    private final List<TextView> tabTitles = new ArrayList<>();
    private final List<View> unreadDots = new ArrayList<>();
    private int[] normalIcons;
    private int[] selectedIcons;
    private int currentIndex = 0;
    private SlidePositionListener slideListener;

    public SlideTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        body = new FrameLayout(context);
        // Height 0 with weight 1 gives the body all the height that the line and the wrapped tab
        // bar leave.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.home_tab_line));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(getResources().getColor(R.color.home_tab_bar));
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSlideListener(SlidePositionListener listener) {
        slideListener = listener;
    }

    /**
     * Each title makes one tab, and both icon arrays are read at that tab's index, so each needs
     * at least as many entries as there are titles. The kept currentIndex is highlighted again on
     * the new tabs.
     */
    public void setParamters(int[] normal, int[] selected, String[] titles) {
        normalIcons = normal;
        selectedIcons = selected;
        tabBar.removeAllViews();
        tabIcons.clear();
        tabTitles.clear();
        unreadDots.clear();
        for (int i = 0; i < titles.length; i++) {
            // The tab is inflated without a parent, so the weighted params passed to addView
            // decide its size.
            View tab = inflate(getContext(), R.layout.home_tab_item, null);
            tabIcons.add((ImageView) tab.findViewById(R.id.home_tab_icon));
            tabTitles.add((TextView) tab.findViewById(R.id.home_tab_title));
            unreadDots.add(tab.findViewById(R.id.home_tab_unread));
            tabTitles.get(i).setText(titles[i]);
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showTab(currentIndex);
    }

    public void addBodyView(View view) {
        // Before the add, the list size is this view's index, so only the page of the current tab
        // starts visible. With currentIndex 0, the first page shows and later pages are hidden.
        view.setVisibility(bodyViews.size() == currentIndex ? VISIBLE : GONE);
        bodyViews.add(view);
        body.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * index counts the tabs from the last setParamters, which clears the old dots.
     */
    public void addUnread(int index) {
        unreadDots.get(index).setVisibility(VISIBLE);
    }

    public void clearUnread() {
        for (View dot : unreadDots) {
            dot.setVisibility(GONE);
        }
    }

    /**
     * This also runs when the shown tab is tapped again. The listener gets the position first and
     * then the index.
     */
    private void selectTab(int index) {
        showTab(index);
        if (slideListener != null) {
            slideListener.slideToPosition(index);
            slideListener.slideToIndex(index);
        }
    }

    /**
     * The two loops are separate, so the number of pages may differ from the number of tabs.
     */
    private void showTab(int index) {
        currentIndex = index;
        for (int i = 0; i < bodyViews.size(); i++) {
            bodyViews.get(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setImageResource(i == index ? selectedIcons[i] : normalIcons[i]);
            tabTitles.get(i).setTextColor(getResources().getColor(i == index ? R.color.home_tab_selected : R.color.home_tab_normal));
        }
    }
}
