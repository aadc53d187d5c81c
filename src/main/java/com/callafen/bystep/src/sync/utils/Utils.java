/*
 * Holds three public, non-final static strings named for thumbnail, normal and big sizes.
 */
package com.callafen.bystep.src.sync.utils;

public class Utils {

    public static String THUMB_SIZE="350x0xor_";
    public static String NORMAL_SIZE="512x0xor_";
    public static String BIG_SIZE="1000x0xor_";
}
