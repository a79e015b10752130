package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.KettleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.KettleStandIn;

@RunWith(RobolectricTestRunner.class)
public class LinkLossTest {
	private KettleStandIn kettle;

	@Before
	public void setUp() throws Exception {
		kettle = Host.prepare();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void aKettleFaultShowsItsDialogAndNotification() {
		KettleActivity main = Host.connected();
		kettle.fault(1);
		Host.waitFor("the fault dialog", () -> "Fault E2: the kettle is too hot".equals(Host.dialogText()));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Fault E2: the kettle is too hot",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void aKettleThatGoesAwayIsReportedLostAndTheTitleReset() {
		final KettleActivity main = Host.connected();
		kettle.present(false);
		Host.waitFor("the lost link", 90000, () -> "The connection to the kettle was lost".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("iKettle", Host.text(main, R.id.textView_title));
		assertEquals("Not connected to a kettle", Host.text(main, R.id.textView_status));
	}
}
