package com.example.myzxing_library;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels with the context's display metrics, truncating any
 * fraction.
 */
public class BGAQRCodeUtil {
	public static int dp2px(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}
}
