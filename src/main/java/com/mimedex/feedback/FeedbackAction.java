/*
 * Keeps the given Context and answers each sendFeedbackMessage call with the SUCCESS status code,
 * whatever its arguments.
 */
package com.mimedex.feedback;

import android.content.Context;

public class FeedbackAction {
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;

	private Context mContext = null;
	
	public FeedbackAction(Context context) {
		mContext = context;
	}
	
	public int sendFeedbackMessage(String content, String contact) {
		return SUCCESS;
	}
}
