/*
 * Tests the feedback screen, opened straight after login. Opening it shows a notice dialog that
 * has to be dismissed first. A commit with both fields empty sends nothing, and a commit after the
 * content field is filled is sent and answered with the thanks toast.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActivityTest extends AppTestCase {

	@Test
	public void feedbackSentOnceFilled() {
		login();
		FeedBackActivity screen = open(FeedBackActivity.class, new Intent());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.noticeMessage),
				shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// both fields empty: nothing is sent
		screen.findViewById(R.id.btn_commit).performClick();
		// The notice is still the latest dialog, so the empty commit opened no progress dialog.
		assertEquals(notice, ShadowDialog.getLatestDialog());

		((EditText) screen.findViewById(R.id.content)).setText("轨迹回放希望能调速度");
		screen.findViewById(R.id.btn_commit).performClick();
		// The thanks toast appears only after the server has answered the filled commit.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("感谢您对于我们公司的建议,对于您提交的建议,我们会尽快做出改进",
				ShadowToast.getTextOfLatestToast());
	}
}
