package com.cyviria.my.traq;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import server.AppServerStandIn;
import unnamed.ServerApi;

/**
 * Base of the tests that reach the app's server: its stand-in listens while the class runs, and
 * ServerApi, which keeps the first context it is given, gets each test's application.
 */
public abstract class WithServerStandIn {

	@BeforeClass
	public static void startServer() throws IOException {
		AppServerStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		AppServerStandIn.stop();
	}

	@Before
	public void pointServerApiAtThisTest() {
		// This is set before every test because each test runs with a new application, and
		// ServerApi would otherwise keep the first one.
		ServerApi.appContext = RuntimeEnvironment.getApplication();
	}
}
