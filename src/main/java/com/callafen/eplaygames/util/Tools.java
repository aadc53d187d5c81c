/*
 * Holds integer menu identifiers: 1 to 5 for slot categories, and negative values for favourites,
 * popular, newest and alphabetical lists.
 */
package com.callafen.eplaygames.util;

public class Tools {
    public static int MENU_CLASSIC_SLOTS = 1;
    public static int MENU_VIDEO_SLOTS = 2;
    public static int MENU_3D_SLOTS = 3;
    public static int MENU_ASIA_SLOTS = 4;
    public static int MENU_TABLE_SLOTS = 5;

    public static int MENU_FAVOURITE = -666;
    public static int MENU_POPULAR = -1234;
    public static int MENU_NEWEST = -1337;
    public static int MENU_ALPHABETICAL = -6969;

}
