package com.valnolin.ikettle;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.KettleStandIn;

/** A test on the phone that Host sets up, with the stand-in kettle reset for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	protected KettleStandIn kettle;

	@Before
	public void setUpHost() throws Exception {
		kettle = Host.prepare();
	}

	@After
	public void tearDownHost() {
		Host.tearDown();
	}
}
