/*
 * Exercises ClientNamespace against an IntegrationServer run over HTTP on a free local port. The
 * server is started and one shared Context connected before all tests, then disconnected and
 * stopped afterwards, and every test reads nodes through the single static ns. The tests check
 * folder listing and sorting, which node class each name resolves to, insertion and deletion on a
 * folder, equality between stubs and full nodes, service calls and refusals, whole flow runs,
 * step-by-step monitoring through FlowState, and that a flow's root is built only once.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.*;

import ai.wm.WMClientTest;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;
import java.net.InetAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.IntegrationServer;

public class ClientNamespaceTest {
	static HttpServer server;
	static Context context = new Context();
	static ClientNamespace ns;

	@BeforeAll
	static void start() throws Exception {
		int port = WMClientTest.freePort();
		server = IntegrationServer.start(port, "admin", "secret");
		context.connect(InetAddress.getLoopbackAddress().getHostAddress() + ":" + port, "admin", "secret");
		ns = new ClientNamespace(context);
	}

	@AfterAll
	static void stop() {
		context.disconnect();
		server.stop(0);
	}

	/**
	 * Returns null for a name the server does not know, as the test for sample:none shows.
	 */
	NSNode node(String name) {
		return ns.getNode(NSName.create(name));
	}

	/**
	 * Builds a two-entry pipeline; a null value is allowed, as the failing-service call uses.
	 */
	static Values values(String k1, String v1, String k2, String v2) {
		Object[][] o = { { k1, v1 }, { k2, v2 } };
		return new Values(o);
	}

	@Test
	public void folderChildrenListedSortedAndFetchedAsNodeClasses() {
		NSInterface sample = (NSInterface) node("sample");
		assertTrue(sample instanceof ClientInterface);
		NSNode[] kids = sample.getNodes();
		// Folders come before services because '.' sorts before ':' in the full names.
		String[] names = { "sample.math", "sample.text", "sample:broken", "sample:calculate", "sample:inputSpec" };
		assertEquals(names.length, kids.length);
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], kids[i].getNSName().getFullName());
		assertTrue(node("sample.math") instanceof ClientInterface);
		assertTrue(node("sample.math:add") instanceof ClientService);
		assertTrue(node("sample:calculate") instanceof LazyClientFlowService);
		assertNull(node("sample:none"));
		// The filters narrow the list to one child from the Text package and to the three service
		// children.
		assertEquals(1, sample.getNodes(new NSPackage("Text"), null).length);
		assertEquals(3, sample.getNodes(null, new NSType[] { NSService.TYPE }).length);

		// Type code 2 selects the three service children, with sample:broken first.
		NSNode[] services = sample.getNodesByType(2);
		assertEquals(3, services.length);
		assertEquals("sample:broken", services[0].getNSName().getFullName());
		NSInterface text = (NSInterface) node("sample.text");
		// Inserting kids[4] twice still leaves two cached nodes, and the folder kids[0] comes
		// first even though it was inserted second.
		text.insertNode(kids[4]);
		text.insertNode(kids[0]);
		text.insertNode(kids[4]);
		NSNode[] cached = text.getNodesByType(new NSType[0]);
		assertEquals(2, cached.length);
		assertSame(kids[0], cached[0]);
		assertSame(kids[4], text.getNodesByType(2)[0]);
		text.deleteNode(kids[4]);
		text.deleteNode(new NSNodeStub(null, NSName.create("sample.math"), NSInterface.TYPE));
		// After both deletions one node is left.
		assertEquals(1, text.getNodesByType(null).length);
	}

	@Test
	public void stubEqualsFullNodeOfSameServiceType() {
		NSNode[] kids = ((NSInterface) node("sample.math")).getNodes();
		NSNode add = node("sample.math:add");
		// A stub from a folder listing equals the full node fetched by name, but not a different
		// service.
		assertTrue(kids[0].equals(add));
		assertFalse(kids[1].equals(add));
		assertTrue(((NSInterface) node("sample")).getNodes()[0].equals(node("sample.math")));
		// The same name with a flow service type does not equal add, so equality also compares the
		// service type.
		NSNodeStub flowTyped = new NSNodeStub(kids[0].getPackage(), kids[0].getNSName(), kids[0].getNodeTypeObj(),
				NSServiceType.create("flow", "default"));
		assertFalse(flowTyped.equals(add));
	}

	@Test
	public void serviceInvokedAndRefusals() throws Exception {
		NSService add = (NSService) node("sample.math:add");
		assertEquals("42", add.invoke(values("num1", "2", "num2", "40")).get("value"));
		IData out = add.invoke((IData) values("num1", "1", "num2", "1"));
		assertEquals("2", Values.use(out).get("value"));
		// Each row pairs a node with the message it must fail with; only the server-side failure
		// in the last row is a ServiceException.
		Object[][] calls = { { node("sample:inputSpec"), "Service Specifications cannot be invoked" },
				{ add, "invokeAsUser cannot be invoked" }, { node("sample.math:fail"), "Service failed: boom" } };
		for (int i = 0; i < calls.length; i++) {
			try {
				NSService svc = (NSService) calls[i][0];
				if (i == 1)
					svc.invokeAsUser(new Values(), "other");
				else
					svc.invoke(values("message", "boom", "x", null));
				fail();
			} catch (Exception e) {
				assertEquals(calls[i][1], e.getMessage());
				// The first two refusals come from the client, so their exception is not a
				// ServiceException.
				assertEquals(i == 2, e instanceof ServiceException);
			}
		}
	}

	@Test
	public void flowInvokedWhole() throws Exception {
		FlowService calc = (FlowService) node("sample:calculate");
		Values out = calc.invoke(values("a", "2", "b", "3"));
		assertEquals("sum=5", out.get("result"));
		assertEquals("done", out.get("label"));
		try {
			((FlowService) node("sample:broken")).invoke(values("a", "2", "b", "3"));
			fail();
		} catch (ServiceException e) {
			assertEquals("Service failed: step two", e.getMessage());
		}
	}

	@Test
	public void flowSteppedThroughOnServer() {
		FlowService calc = (FlowService) node("sample:calculate");
		FlowRoot root = calc.getFlowRoot();
		// The state starts out disconnected, and its first step call connects it.
		FlowState fs = calc.invokeMonitor(values("a", "2", "x", null));
		assertFalse(fs.isConnected());
		// invokeCurrentInputMap returns what the input map would produce without applying it, so
		// the pipeline still has no num1; invokeInputMap then applies it.
		Values pipelet = Values.use(fs.invokeCurrentInputMap());
		assertTrue(fs.isConnected());
		assertEquals("2", pipelet.get("num1"));
		assertNull(fs.getPipeline().get("num1"));
		fs.invokeInputMap();
		assertEquals("2", fs.getPipeline().get("num1"));
		assertEquals("Field b is missing", fs.getFlowMapErrors()[0]);
		// A value set on the server pipeline is visible at once, filling in the b that the map
		// error reported as missing.
		fs.updateServerPipeline("add", "num2", "3");
		assertEquals("3", fs.getPipeline().get("num2"));
		// Each step call returns the node it ran, so the output map of step "0" yields that node
		// and the sum.
		assertSame(root.getNode("0"), fs.invokeOutputMap());
		assertEquals("5", fs.getPipeline().get("sum"));
		FlowMapInvoke concat = (FlowMapInvoke) root.getNode("1");
		// invokeNextMap moves through the output maps of step "1" one by one until isLastMapStep
		// reports the last one.
		assertSame(concat.getOutputNode("result"), fs.invokeNextMap());
		assertFalse(fs.isLastMapStep());
		assertEquals("sum=5", fs.getPipeline().get("result"));
		assertSame(concat.getOutputNode("label"), fs.invokeCurrentOutputMap());
		assertSame(concat.getOutputNode("label"), fs.invokeNextMap());
		assertTrue(fs.isLastMapStep());
		// invoke() returns null once the flow has finished, and getError stays null on success.
		assertNull(fs.invoke());
		assertNull(fs.getError());

		FlowState parent = calc.invokeMonitor(new Values());
		assertEquals(0, parent.getFlowMapErrors().length);
		parent.setServerPipeline(values("a", "4", "b", "5"));
		// invoke() runs one step and returns it, so only step "0" has run and sum is 4 + 5 = 9.
		assertSame(root.getNode("0"), parent.invoke());
		assertEquals("9", parent.getPipeline().get("sum"));
		// The failing flow is monitored inside the parent. Its first step succeeds, and the
		// failure in the second step is reported through getError instead of being thrown.
		FlowState child = ((FlowService) node("sample:broken")).invokeMonitorInto(values("a", "1", "b", "1"), parent);
		assertNotNull(child.invoke());
		assertNull(child.getError());
		assertNull(child.invoke());
		assertTrue(child.getError() instanceof ServiceException);
		assertEquals("Service failed: step two", child.getError().getMessage());
	}

	@Test
	public void lazyFlowRootBuiltOnce() {
		FlowService calc = (FlowService) node("sample:calculate");
		FlowRoot root = calc.getFlowRoot();
		assertTrue(root.getNode("1") instanceof FlowMapInvoke);
		// A second call returns the same root instance, so the root is built only once.
		assertSame(root, calc.getFlowRoot());
	}
}
