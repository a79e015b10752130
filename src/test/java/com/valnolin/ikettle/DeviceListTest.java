/*
 * Covers the side menu's kettle list against the kettle and cloud that Host runs. The tests join
 * the kettle with its password, delete it from the list and from the stored rows, and refresh
 * stored kettles from the server. Each test begins from Host.start or Host.connected, so the
 * screens already open before the row click differ.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.CheckPsdActivity;
import com.valnolin.ikettle.activity.DialogMenuActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;
import com.valnolin.ikettle.sql.DeviceBinSQLService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceListTest extends HostedTest {

	@Test
	public void findsTheKettleRefusesAWrongPasswordConnectsAndLaterConnectsAtOnce() {
		final KettleActivity main = Host.start();
		final MenuDeviceListActivity list = Host.openList(main);
		ListView rows = (ListView) list.findViewById(R.id.listview_device);
		assertEquals("WT-ikettle", Host.text(rows.getAdapter().getView(0, null, rows), R.id.tv_deviceName));
		rows.performItemClick(null, 0, 0);
		final CheckPsdActivity psd = Host.next(list, CheckPsdActivity.class);
		assertEquals("Enter the kettle password", Host.text(psd, R.id.textView_title));
		Host.type(psd, "1234");
		Host.press(psd, R.string.ok);
		Host.waitFor("the refusal", () -> "Wrong kettle password".equals(ShadowToast.getTextOfLatestToast())
				&& Host.text(psd, R.id.et_psd1).isEmpty() && Host.text(psd, R.id.et_psd4).isEmpty());
		// Pressing OK on the emptied boxes is refused with a prompt for all four digits.
		Host.press(psd, R.string.ok);
		assertEquals("Enter all four digits", ShadowToast.getTextOfLatestToast());
		Host.type(psd, "0000");
		Host.press(psd, R.string.ok);
		Host.waitFor("the link", () -> "Connected to the kettle".equals(ShadowToast.getTextOfLatestToast())
				&& psd.isDestroyed() && list.isDestroyed());
		assertEquals("WT-ikettle", Host.text(main, R.id.textView_title));
		assertEquals("Free", Host.text(main, R.id.textView_status));

		final MenuDeviceListActivity again = Host.openList(main);
		((ListView) again.findViewById(R.id.listview_device)).performItemClick(null, 0, 0);
		Host.waitFor("the wait dialog", () -> "Connecting…".equals(Host.dialogTextOf(R.id.textView_message)));
		Host.waitFor("the link at once", () -> again.isDestroyed());
		assertEquals("Free", Host.text(main, R.id.textView_status));
	}

	@Test
	public void removesAKettleFromTheList() {
		KettleActivity main = Host.connected();
		MenuDeviceListActivity list = Host.openList(main);
		ListView rows = (ListView) list.findViewById(R.id.listview_device);
		// The long press must report the event as handled, and it opens the row's menu.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0));
		DialogMenuActivity menu = Host.next(list, DialogMenuActivity.class);
		Host.press(menu, R.string.delete);
		// The delete choice takes effect only once the menu's result reaches the list.
		Host.result(list, menu);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, new DeviceBinSQLService(list).selectAll().size());
	}

	@Test
	public void theListRefreshesItsKettlesFromTheServerButTheLinkedOne() throws Exception {
		KettleActivity linked = Host.connected();
		Host.openList(linked);
		// Real time passes while background threads run; the main thread's queued work then runs
		// once.
		Thread.sleep(17000);
		Host.idle();
		// While a kettle is linked, the list sends no status query.
		assertTrue(kettle.received.stream().noneMatch(line -> line.startsWith("queryDeviceStatus")));
		Host.exit(linked);

		final MenuDeviceListActivity list = Host.openList(Host.start());
		// After leaving and starting again unlinked, the list asks the server and rewrites the
		// stored row's image path, which may take up to 25 s.
		Host.waitFor("the server's state", 25000, () -> "image010".equals(new DeviceBinSQLService(list).selectAll().get(0).getImagePath()));
		assertTrue(kettle.received.contains("queryDeviceStatus phoneMac=02%3A00%3A00%3A00%3A00%3A00"
				+ "&password=USER_PASSWORD_PLACEHOLDER&deviceType=120301&macs=%5B%22%22%5D"));
	}
}
