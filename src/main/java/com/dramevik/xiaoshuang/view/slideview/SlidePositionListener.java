package com.dramevik.xiaoshuang.view.slideview;

/**
 * Hears SlideTabView's page changes: the position it moves to, then the tab index it settles on.
 */
public interface SlidePositionListener {
    void slideToIndex(int index);

    void slideToPosition(float position);
}
