package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.KettleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.KettleStandIn;

public class LinkLossTest extends HostedTest {

	@Test
	public void aKettleFaultShowsItsDialogAndNotification() {
		Host.connected();
		kettle.fault(1);
		Host.waitFor("the fault dialog", () -> "Fault E2: the kettle is too hot".equals(Host.dialogText()));
		assertEquals("Fault E2: the kettle is too hot", Host.notification());
	}

	@Test
	public void aKettleThatGoesAwayIsReportedLostAndTheTitleReset() {
		final KettleActivity main = Host.connected();
		kettle.present(false);
		// The 90-second limit allows for the time the app takes to give up on the silent link
		// before it shows this toast.
		Host.waitFor("the lost link", 90000, () -> "The connection to the kettle was lost".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("iKettle", Host.text(main, R.id.textView_title));
		assertEquals("Not connected to a kettle", Host.text(main, R.id.textView_status));
		KettleActivity.mConnInterface.connect("127.0.0.1", KettleStandIn.DEFAULT_PASSWORD, "");
		Host.waitFor("the failed connect", () -> "Could not connect to the kettle".equals(ShadowToast.getTextOfLatestToast()));
	}
}
