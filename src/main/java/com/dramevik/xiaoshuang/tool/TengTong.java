package com.dramevik.xiaoshuang.tool;

/**
 * A day's cramps level.
 */
public class TengTong extends DayLevel {
}
