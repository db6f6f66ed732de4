/*
 * Adds one opaque ARGB color, which TitleView sets as its background.
 */
package com.daltalia.constant;

import android.graphics.Color;

public class MyColors extends Color {

	public static final int titleBg = 0xff30c261;
}
