/*
 * Runs WMClient.executeService against a local server that IntegrationServer.start opens once for
 * the class on a free loopback port, and checks one successful call and how each kind of failure
 * surfaces as a RemoteServiceException with a fixed message.
 */
package ai.wm;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.IntegrationServer;

public class WMClientTest {
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	static HttpServer server;
	static String port;

	/** A loopback port that is free now; the stand-in servers of the client tests listen on it. */
	public static int freePort() throws Exception {
		// Port 0 makes the system choose an unused port, and the socket is closed so the caller
		// can bind that port itself.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	@BeforeAll
	static void start() throws Exception {
		int p = freePort();
		server = IntegrationServer.start(p, "admin", "secret");
		port = String.valueOf(p);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	Hashtable pipeline(String k1, String v1, String k2, String v2) {
		Hashtable t = new Hashtable();
		t.put(k1, v1);
		t.put(k2, v2);
		return t;
	}

	@Test
	public void executeServiceReturnsNonNullOutputs() throws Exception {
		Hashtable out = WMClient.executeService(HOST, port, "admin", "secret", "sample.text:find",
				pipeline("text", "abc", "pattern", "x"));
		// Searching abc for x gives index -1 and echoes the text, and the test expects no match
		// entry in the output pipeline.
		assertEquals("-1", out.get("index"));
		assertEquals("abc", out.get("text"));
		assertFalse(out.containsKey("match"));
	}

	@Test
	public void failuresBecomeRemoteServiceException() throws Exception {
		Hashtable in = pipeline("num1", "1", "message", "boom");
		// Each row is port, password and service, and row i pairs with messages[i]: a wrong
		// password, an unknown service name, then a service whose failure text carries the message
		// input boom.
		String[][] calls = { { port, "wrong", "sample.math:add" }, { port, "secret", "sample.math:none" },
				{ port, "secret", "sample.math:fail" } };
		String[] messages = { "Invalid user or password", "Service not found: sample.math:none", "Service failed: boom" };
		for (int i = 0; i < calls.length; i++) {
			try {
				WMClient.executeService(HOST, calls[i][0], "admin", calls[i][1], calls[i][2], in);
				fail();
			} catch (RemoteServiceException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
		int p = freePort();
		// Starting and at once stopping a server on a fresh port leaves nothing listening there,
		// so the call must fail while connecting.
		IntegrationServer.start(p, "admin", "secret").stop(0);
		try {
			WMClient.executeService(HOST, String.valueOf(p), "admin", "secret", "sample.math:add", in);
			fail();
		} catch (RemoteServiceException e) {
			assertTrue(e.getMessage().contains("Connect"), e.getMessage());
		}
	}
}
