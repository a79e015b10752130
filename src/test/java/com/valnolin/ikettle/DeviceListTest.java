package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.CheckPsdActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.MenuDeviceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.KettleStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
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
	public void listFindsTheKettleAndAPasswordConnectsIt() {
		KettleActivity main = Host.start();
		Host.click(main, R.id.layout_mykettle);
		final MenuDeviceListActivity list = Host.next(main, MenuDeviceListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview_device);
		Host.waitFor("the kettle in the list", () -> rows.getAdapter().getCount() == 1);
		assertEquals("WT-ikettle", Host.text(rows.getAdapter().getView(0, null, rows), R.id.tv_deviceName));
		rows.performItemClick(null, 0, 0);
		CheckPsdActivity psd = Host.next(list, CheckPsdActivity.class);
		Host.type(psd, "0000");
		Host.press(psd, R.string.ok);
		Host.waitFor("the link", () -> "Free".equals(Host.text(main, R.id.textView_status)));
		assertEquals("WT-ikettle", Host.text(main, R.id.textView_title));
		Host.waitFor("the screens to close", () -> psd.isFinishing() && list.isFinishing());
		Host.waitFor("the status query", () -> kettle.received.contains("92 00"));
	}
}
