/*
 * Stands in for the integration server that com.wm.app.b2b.client.Context
 * calls. It holds only what the client calls: basic authentication, a small
 * folder tree of services and flows, the listing and fetch of nodes
 * (wm.server.ns:getNodes, wm.server.ns:getNode) and the flow stepping services
 * (wm.server.flow:*) that com.wm.app.b2b.client.ns.FState calls. It listens
 * on loopback; a POST to /invoke/<service> carries the serialized pipeline.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An HttpHandler that reads a Java-serialized Values pipeline from each POST, runs the named
 * service through call, and writes back the serialized result. Names under wm.server go to
 * builtin, and all others are looked up in NODES. Flows started with startFlow are kept in runs
 * under their $oid, so later requests can advance them. Because call is synchronized and builtin
 * is reached only through it, requests on one instance never interleave their changes to runs.
 */
public class IntegrationServer implements HttpHandler {
	/** The folder tree, in listing order. */
	static final Vector NODES = new Vector();

	static {
		// This input map is shared by both flows and is read as triples: num1 is copied from the
		// pipeline field a, and num2 from b.
		String[] add = { "num1", "from", "a", "num2", "from", "b" };
		node("sample", "interface", "Sample", null, null);
		node("sample:inputSpec", "service", "Sample", "spec", null);
		node("sample.text", "interface", "Text", null, null);
		// Example with a="2", b="3": add sets value "5", which the output map copies to sum.
		// Concat then gets s1 "sum=" and s2 "5" and sets value "sum=5". The final output map gives
		// result "sum=5" and label "done".
		node("sample:calculate", "service", "Sample", "flow", new Values[] {
				step("sample.math:add", add, new String[] { "sum", "from", "value" }),
				step("sample.text:concat", new String[] { "s1", "value", "sum=", "s2", "from", "sum" },
						new String[] { "result", "from", "value", "label", "value", "done" }) });
		node("sample.math", "interface", "Sample", null, null);
		// The second step calls sample.math:fail, which falls into the last branch of call and
		// throws "Service failed: step two".
		node("sample:broken", "service", "Sample", "flow", new Values[] {
				step("sample.math:add", add, new String[] { "sum", "from", "value" }),
				step("sample.math:fail", new String[] { "message", "value", "step two" }, new String[0]) });
		node("sample.math:add", "service", "Sample", "java", null);
		node("sample.math:fail", "service", "Sample", "java", null);
		node("sample.text:find", "service", "Text", "java", null);
		node("sample.text:concat", "service", "Text", "java", null);
	}

	/**
	 * The exact Authorization header value a request must carry.
	 */
	private String auth;
	/**
	 * Flows being stepped, keyed by the decimal string of their $oid.
	 */
	private Hashtable runs = new Hashtable();
	/**
	 * Incremented before use, so the first flow gets the $oid "1".
	 */
	private int lastOid;

	/** Starts a server on the loopback port that accepts the user and password. */
	public static HttpServer start(int port, String user, String password) throws IOException {
		// A backlog of 0 lets the system choose the default; binding to loopback keeps the server
		// off other interfaces.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		IntegrationServer is = new IntegrationServer();
		// For example, user "u" with password "p" gives "Basic dTpw".
		is.auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		// The context matches every path that starts with /invoke/, and handle takes the service
		// name from the rest of the path.
		server.createContext("/invoke/", is);
		server.start();
		return server;
	}

	/** Arguments: port user password. */
	public static void main(String[] args) throws IOException {
		// The arguments are, in order, the port, the user and the password.
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Listening on the loopback port " + args[0]);
	}

	public void handle(HttpExchange x) throws IOException {
		int code = 200;
		byte[] body;
		try {
			// A missing header gives null, which never equals auth, so the request gets a 401.
			if (!auth.equals(x.getRequestHeaders().getFirst("Authorization")))
				throw new SecurityException("Invalid user or password");
			// A body that is not a serialized Values fails here and is answered with a 500.
			Values in = (Values) new ObjectInputStream(x.getRequestBody()).readObject();
			// For example, /invoke/sample.math:add runs "sample.math:add".
			Values out = call(x.getRequestURI().getPath().substring("/invoke/".length()), in);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream o = new ObjectOutputStream(b);
			o.writeObject(out);
			o.close();
			body = b.toByteArray();
		} catch (Exception e) {
			// SecurityException maps to 401 and FileNotFoundException to 404; any other exception
			// maps to 500.
			code = e instanceof SecurityException ? 401 : e instanceof FileNotFoundException ? 404 : 500;
			// String.valueOf turns a null message into the text "null" instead of throwing.
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** Runs the service on the pipeline p and returns the pipeline after it. */
	synchronized Values call(String svc, Values p) throws Exception {
		if (svc.startsWith("wm.server."))
			return builtin(svc, p);
		Values node = find(svc);
		// Interface nodes have no svc_type, so invoking one is reported as not found, the same as
		// an unknown name.
		String type = node == null ? null : node.getString("svc_type");
		if (type == null)
			throw new FileNotFoundException("Service not found: " + svc);
		if (type.equals("spec"))
			throw new Exception("Specification " + svc + " cannot be invoked");
		if (type.equals("flow")) {
			// A direct invoke runs every step to the end on the caller's pipeline; map errors
			// gathered in r.errors are not returned.
			Run r = new Run((Object[]) node.getValues("flow").get("nodes"), p);
			while (r.step < r.steps.length)
				finish(r);
			return r.pipeline;
		}
		if (svc.equals("sample.math:add")) {
			// A missing or non-numeric operand makes parseLong throw, which handle answers with a
			// 500.
			p.put("value", String.valueOf(Long.parseLong(p.getString("num1")) + Long.parseLong(p.getString("num2"))));
		} else if (svc.equals("sample.text:concat")) {
			p.put("value", p.getString("s1") + p.getString("s2"));
		} else if (svc.equals("sample.text:find")) {
			int i = p.getString("text").indexOf(p.getString("pattern"));
			p.put("index", String.valueOf(i));
			// When the pattern is absent, index is "-1" and match is null.
			p.put("match", i < 0 ? null : p.getString("pattern"));
		} else {
			// Every other java service, sample.math:fail included, fails here with the pipeline's
			// message.
			throw new Exception("Service failed: " + p.getString("message"));
		}
		return p;
	}

	private Values builtin(String svc, Values p) throws Exception {
		Values out = new Values();
		String op = svc.substring(svc.indexOf(':') + 1);
		if (svc.equals("wm.server.ns:getNode")) {
			// An unknown $name gives a null $node.
			out.put("$node", find(p.getString("$name")));
		} else if (svc.equals("wm.server.ns:getNodes")) {
			Vector list = new Vector();
			for (int i = 0; i < NODES.size(); i++) {
				Values n = new Values().copyFrom((Values) NODES.elementAt(i));
				String name = n.getString("node_nsName");
				int j = name.lastIndexOf(':');
				// The parent is the text before the last ':' or, failing that, before the last
				// '.', or "" if there is neither. So "sample:calculate" and "sample.text" list
				// under "sample", and "sample" lists under "".
				if (name.substring(0, j < 0 ? Math.max(name.lastIndexOf('.'), 0) : j).equals(p.getString("$parent"))) {
					// This works on a copyFrom result, and removing flow keeps the steps out of
					// the listing.
					n.remove("flow");
					list.addElement(n);
				}
			}
			Values[] nodes = new Values[list.size()];
			list.copyInto(nodes);
			out.put("$nodes", nodes);
		} else if (op.equals("startFlow") || op.equals("startFlowInto")) {
			// startFlowInto first requires that $oid names an existing run and throws otherwise; a
			// new run is created either way.
			if (op.equals("startFlowInto"))
				run(p);
			Values node = find(String.valueOf(p.get("$service")));
			Run r = new Run((Object[]) node.getValues("flow").get("nodes"), new Values().copyFrom(p.getValues("$pipeline")));
			String oid = String.valueOf(++lastOid);
			runs.put(oid, r);
			out.put("$oid", oid);
		} else {
			Run r = run(p);
			boolean end = r.step >= r.steps.length;
			try {
				// These two ops finish whatever the current step still lacks: the input map, the
				// service and the output entries not yet applied. $current is the finished step's
				// index, or null when the flow has ended.
				if (op.equals("stepFlow") || op.equals("stepOutputMap")) {
					out.put("$current", end ? null : finish(r));
				} else if (op.equals("stepInputMap")) {
					if (!end)
						input(r);
				} else if (op.equals("singleStepMap") && !end) {
					// Runs the input map and service if still due, then applies one output entry
					// per request. For calculate's first step, the first request runs add, maps
					// sum and ends the step, giving $current ["0","sum"] and $isLastNode "true".
					// If the service throws, phase stays 1, so the next request retries it.
					call(r);
					Object[] o = entries(r, "output");
					Object current = String.valueOf(r.step);
					if (r.out < o.length) {
						current = new String[] { (String) current, ((Values) o[r.out]).getString("field") };
						map(r, r.pipeline, o, r.out, ++r.out);
					}
					boolean last = r.out >= o.length;
					if (last)
						done(r);
					out.put("$current", current);
					out.put("$isLastNode", String.valueOf(last));
				} else if (op.equals("singleStepInput")) {
					// This previews the input map on a copy without changing phase or the run's
					// pipeline, but missing sources are still added to r.errors.
					Values pipelet = new Values().copyFrom(r.pipeline);
					if (!end && r.phase == 0)
						map(r, pipelet, entries(r, "input"), 0, entries(r, "input").length);
					out.put("$pipelet", pipelet);
				} else if (op.equals("singleStepOutput")) {
					Object[] o = end ? null : entries(r, "output");
					// This only reports the position: [step, field of the next output entry] while
					// output mapping is under way, otherwise the step index.
					out.put("$current", end ? null : r.phase == 2 && r.out < o.length
							? new String[] { String.valueOf(r.step), ((Values) o[r.out]).getString("field") } : String.valueOf(r.step));
				} else if (op.equals("getMapErrors")) {
					String[] errors = new String[r.errors.size()];
					r.errors.copyInto(errors);
					out.put("$maperrors", errors);
				} else if (op.equals("setPipeline")) {
					r.pipeline = new Values().copyFrom(p.getValues("$pipeline"));
				} else if (op.equals("updatePipeline")) {
					if ("delete".equals(p.getString("$pipelineUpdate")))
						r.pipeline.remove(p.getString("$pipelinePath"));
					else
						r.pipeline.put(p.getString("$pipelinePath"), p.get("$pipelineUpdateObject"));
				} else if (!op.equals("singleStepMap")) {
					throw new FileNotFoundException("Service not found: " + svc);
				}
			} catch (FileNotFoundException e) {
				// Rethrown so handle answers 404. Other failures are sent back inside a 200
				// response as $flowerror.
				throw e;
			} catch (Exception e) {
				Object[][] error = { { "$errorType", e.getClass().getName() }, { "$error", e.getMessage() },
						{ "$localizedError", e.getMessage() } };
				out.put("$flowerror", new Values(error));
			}
			// Returned for every step op, including after a $flowerror.
			out.put("$pipeline", r.pipeline);
		}
		return out;
	}

	private Run run(Values p) throws Exception {
		// The key is String.valueOf($oid), so a missing $oid looks up "null" and fails.
		Run r = (Run) runs.get(String.valueOf(p.get("$oid")));
		if (r == null)
			throw new Exception("No flow with $oid " + p.get("$oid"));
		return r;
	}

	/** Applies the map entries from..to-1 to the pipeline; a missing source is a map error. */
	private static void map(Run r, Values pipe, Object[] entries, int from, int to) {
		// An entry without "from" puts its literal value; for example, {field label, value done}
		// sets label to "done". A source that is absent or null records an error and leaves the
		// field unchanged.
		for (int i = from; i < to; i++) {
			Values e = (Values) entries[i];
			String src = e.getString("from");
			if (src == null)
				pipe.put(e.getString("field"), e.get("value"));
			else if (pipe.get(src) == null)
				r.errors.addElement("Field " + src + " is missing");
			else
				pipe.put(e.getString("field"), pipe.get(src));
		}
	}

	private static Object[] entries(Run r, String map) {
		return (Object[]) ((Values) r.steps[r.step]).get(map);
	}

	/** Applies the current step's input map once. */
	private static void input(Run r) {
		// The phase guard makes input idempotent, so repeated step requests never map the same
		// input twice.
		if (r.phase == 0)
			map(r, r.pipeline, entries(r, "input"), 0, entries(r, "input").length);
		r.phase = Math.max(r.phase, 1);
	}

	/** Runs the current step's service once, after its input map. */
	private void call(Run r) throws Exception {
		input(r);
		// Guarded by phase 1, so each step's service runs once; its result replaces the pipeline.
		if (r.phase == 1) {
			r.pipeline = call(((Values) r.steps[r.step]).getString("service"), new Values().copyFrom(r.pipeline));
			r.phase = 2;
			r.out = 0;
		}
	}

	/** Completes the current step and gives its path. */
	private String finish(Run r) throws Exception {
		call(r);
		Object[] o = entries(r, "output");
		// Starts at r.out so entries already applied by singleStepMap are not applied again.
		map(r, r.pipeline, o, r.out, o.length);
		return done(r);
	}

	private static String done(Run r) {
		r.phase = 0;
		// Returns the finished step's index, then advances to the next step.
		return String.valueOf(r.step++);
	}

	private static Values find(String name) {
		// A linear search in listing order; the first node with that name wins.
		for (int i = 0; i < NODES.size(); i++)
			if (((Values) NODES.elementAt(i)).getString("node_nsName").equals(name))
				return (Values) NODES.elementAt(i);
		return null;
	}

	private static void node(String name, String type, String pkg, String svcType, Values[] steps) {
		Object[][] v = { { "node_nsName", name }, { "node_type", type }, { "node_pkg", pkg } };
		Values n = new Values(v);
		// Only services get svc_type, which call and getNodes callers use to tell them from
		// interfaces.
		if (svcType != null) {
			n.put("svc_type", svcType);
			n.put("svc_subtype", "default");
		}
		if (steps != null) {
			// The steps are stored as flow.nodes, where call and startFlow read them.
			Object[][] flow = { { "nodes", steps } };
			n.put("flow", new Values(flow));
		}
		NODES.addElement(n);
	}

	/** A step invoking svc; each map is triples of field, "from" or "value", and the source. */
	private static Values step(String svc, String[] input, String[] output) {
		Object[][] s = { { "service", svc }, { "input", map(input) }, { "output", map(output) } };
		return new Values(s);
	}

	private static Values[] map(String[] m) {
		// Any one or two leftover strings past the last full triple are ignored.
		Values[] entries = new Values[m.length / 3];
		for (int i = 0; i < entries.length; i++) {
			// The second key is "from" or "value", so map() tells the two kinds apart by whether
			// getString("from") is null.
			Object[][] e = { { "field", m[3 * i] }, { m[3 * i + 1], m[3 * i + 2] } };
			entries[i] = new Values(e);
		}
		return entries;
	}

	/** A flow being stepped through: its steps, pipeline, step, phase and map errors. */
	static class Run {
		Object[] steps;
		Values pipeline;
		int step;
		/** 0 before the input map, 1 after it, 2 after the service. */
		int phase;
		/** Output map entries applied. */
		int out;
		Vector errors = new Vector();

		/**
		 * step, phase and out all start at 0: the first step, before its input map.
		 */
		Run(Object[] steps, Values pipeline) {
			this.steps = steps;
			this.pipeline = pipeline;
		}
	}
}
