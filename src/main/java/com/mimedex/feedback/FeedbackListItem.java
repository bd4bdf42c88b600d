/*
 * Serializable feedback row, so it can ride in an Intent extra.
 */
package com.mimedex.feedback;

import java.io.Serializable;

public class FeedbackListItem implements Serializable {
	
	public String mContent = null;
	public String mContact = null;
	public String mCommitTime = null;
	public boolean mIsReply = false;
}
