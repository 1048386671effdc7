package com.dramevik.xiaoshuang.tool;

/**
 * A day's mood level.
 */
public class XinQing extends DayLevel {
}
