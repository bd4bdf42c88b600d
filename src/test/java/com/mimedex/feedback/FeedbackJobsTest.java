/*
 * Registers a phone-number user through the cloud and stores seven feedback records for that user,
 * the last one marked as a reply. It saves the sign-in preferences and opens the record screen.
 * The first page must show the newest five records, and a scroll that stops at the top must load
 * the earlier two. A record is then added through the add screen, whose result is handed back so
 * the list shows it at the end. The row check reduces each adapter item to its text, with R: in
 * front of replies.
 */
package com.mimedex.feedback;

import static com.mimedex.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.galnetec.chinatimer.android.R;
import com.mimedex.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback: my records and replies page by page, and a new record. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
	private static final String PW = "secret4";

	private static String rows(ListAdapter a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			FeedbackListItem item = (FeedbackListItem) a.getItem(i);
			s.append(item.mIsReply ? "R:" : "").append(item.mContent).append(i + 1 < a.getCount() ? "," : "");
		}
		return s.toString();
	}

	@Test
	public void listPagesAndAdd() throws Exception {
		// a phone-number user: the app saves the number as typed and signs in with the region code before it
		String number = "139" + String.format("%08d", System.nanoTime() % 100000000), user = "86" + number;
		StandIns.post("identifyUser", "USER_ID", user, "region_code", "86", "language", "en");
		// lastCode fetches the verification code that the identifyUser call above produced for
		// this user.
		StandIns.post("registe", "USER_ID", user, "identify_code", StandIns.lastCode(user), "passcode", PW, "mobileId", "test");
		for (String text : new String[] { "one", "two", "three", "four", "five", "six", "R:seven" }) {
			// An R: prefix sets ISREPLY to 1 and is stripped from the stored content.
			StandIns.postSigned("insertData", user, PW, "tableName", "t_feedback", "dataJson", "{\"CONTENT\":\"" + text.replace("R:", "")
					+ "\",\"CONTACT\":\"\",\"ISREPLY\":" + (text.startsWith("R:") ? 1 : 0) + "}");
		}
		// The saved user name is the bare number, with the region code saved separately. Signing
		// in works only if the app joins the two into the cloud user ID.
		RuntimeEnvironment.getApplication().getSharedPreferences("galnetec.config", 0).edit().putString("LOGIN_USERNAME", number)
				.putString("LOGIN_PASSWORD", PW).putString("REGION_CODE", "86").commit();

		FeedbackRecordActivity record = Robolectric.buildActivity(FeedbackRecordActivity.class).setup().get();
		LoadListView list = (LoadListView) record.getListView();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 5, 10000));
		assertEquals("three,four,five,six,R:seven", rows(list.getAdapter()));
		// A reply row shows the reply text view and hides the plain content view.
		View reply = list.getAdapter().getView(4, null, list);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.content_reply_text).getVisibility());
		assertEquals(View.GONE, reply.findViewById(R.id.content_text).getVisibility());

		// Calling the scroll listener directly with SCROLL_STATE_IDLE stands in for the user
		// stopping at the top of the list.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the list rests at its top
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 7, 10000));
		assertEquals("one,two,three,four,five,six,R:seven", rows(list.getAdapter()));

		((Toolbar) record.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_feedback_add, 0);
		Intent intent = shadowOf(record).getNextStartedActivityForResult().intent;
		FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class, intent).setup().get();
		add.findViewById(R.id.submit_button).performClick();
		// An empty submit is refused with a toast at once, before any cloud call.
		assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.feedback_content_edit)).setText("Timer is late");
		add.findViewById(R.id.submit_button).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Thank you for your feedback".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(add::isFinishing, 2000));
		// The list must show the new record immediately after receiveResult, with no wait for a
		// reload.
		shadowOf(record).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("one,two,three,four,five,six,R:seven,Timer is late", rows(list.getAdapter()));
		assertTrue(StandIns.postSigned("dataInfo", user, PW, "tableName", "t_feedback").contains("\"CONTENT\":\"Timer is late\""));
	}
}
