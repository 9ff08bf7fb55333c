package com.caltario.television.controller.utils;

public class AdConfig {
    /**
     * The ad unit of the next ad entry; AppUtils.nextAdUnit sets it before each read.
     */
    public static String AD_UNIT_ID;
}
