package com.dramevik.xiaoshuang.tool;

/**
 * A day's colour level.
 */
public class YanSe extends DayLevel {
}
