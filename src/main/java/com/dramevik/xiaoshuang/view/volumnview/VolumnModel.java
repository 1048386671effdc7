package com.dramevik.xiaoshuang.view.volumnview;

/**
 * One chart column: data1 sets the green bar, data2 the red bar.
 */
public class VolumnModel {
    public int data1;
    public int data2;
    public String label;
}
