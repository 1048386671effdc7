package com.dramevik.xiaoshuang.tool;

/**
 * A day's flow level.
 */
public class LiuLiang extends DayLevel {
}
