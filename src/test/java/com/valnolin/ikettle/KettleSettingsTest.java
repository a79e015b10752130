/*
 * Renames the kettle and changes its password from the main screen, then resets the app and the
 * kettle. The rename dialog and the password screen are driven through Host. Each change is
 * checked on screen and on the kettle object, whose fields follow what the kettle receives.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.CheckPsdActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;
import com.valnolin.ikettle.activity.ViewPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.KettleStandIn;

public class KettleSettingsTest extends HostedTest {

	/**
	 * Fills the input of the latest dialog and confirms it; the dialog stays open when the name is
	 * refused.
	 */
	private static void rename(KettleActivity main, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_input)).setText(name);
		dialog.findViewById(R.id.confirm_button).performClick();
		Host.idle();
	}

	@Test
	public void renamesTheKettleWithinItsByteLimitAndChangesItsPassword() {
		KettleActivity main = Host.connected();
		Host.press(main, R.string.modify_name);
		assertEquals("WT-ikettle", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
		// An empty name is refused without a message, and the dialog stays open.
		rename(main, "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Thirty ASCII characters make thirty bytes, which is over the name limit.
		rename(main, "Kettle in the kitchen corner!!");
		assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
		rename(main, "Kitchen");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Kitchen", Host.text(main, R.id.textView_title));
		Host.waitFor("the new name on the kettle", () -> "Kitchen".equals(kettle.name));
		// Only one rename line arrives, so neither refused name was sent.
		assertEquals(1, kettle.received.stream().filter(line -> line.startsWith("rename")).count());

		Host.press(main, R.string.modify_psd);
		CheckPsdActivity psd = Host.next(main, CheckPsdActivity.class);
		assertEquals("Change the kettle password", Host.text(psd, R.id.textView_title));
		Host.type(psd, "1234");
		Host.press(psd, R.string.ok);
		// The new password counts only after the password screen's result reaches the main screen.
		Host.result(main, psd);
		assertEquals("Updated", ShadowToast.getTextOfLatestToast());
		Host.waitFor("the new password on the kettle", () -> "1234".equals(kettle.password));

		MenuDeviceListActivity list = Host.openList(main);
		ListView rows = (ListView) list.findViewById(R.id.listview_device);
		assertEquals("Kitchen", Host.text(rows.getAdapter().getView(0, null, rows), R.id.tv_deviceName));
	}

	@Test
	public void resetPutsTheKettleBackToItsDefaultsAndShowsTheGuideAgain() {
		KettleActivity main = Host.connected();
		// Set by hand so that the reset visibly puts both back to their defaults.
		kettle.name = "Kitchen";
		kettle.password = "1234";
		Host.press(main, "Reset");
		assertEquals("Reset the app and the kettle to their first settings?", Host.text(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textView));
		Host.pressInDialog(main, R.string.confirm);
		assertEquals("Reset done", ShadowToast.getTextOfLatestToast());
		Host.waitFor("the kettle reset", () -> kettle.received.contains("AT+RELD")
				&& KettleStandIn.DEFAULT_PASSWORD.equals(kettle.password) && "WT-ikettle".equals(kettle.name));
		Host.exit(main);
		assertTrue(main.isDestroyed());
		// After a reset, a fresh start opens the guide screen again.
		Host.next(Host.start(), ViewPageActivity.class);
	}
}
