package com.dormevio.zhiyue.android.utils.umeng;

/**
 * Stand-in for the ad host's item: the stand-in fetcher never has one.
 */
public class AdItem {
}
