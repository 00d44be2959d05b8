/*
 * Runs Publish and Connection end to end against MonitorServer on port 3344, loaded from
 * stubs/templates.json. Before every test, the framework is initialised in test mode for posp and
 * ibs. Name order fixes the sequence: checkSuccess, a raw UDP round trip, a product-mode init for
 * spop, the cached templates, a successful pub, and then the teardown test.
 */
package com.brivivan.mcs.pub.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivivan.mcs.pub.core.socket.impl.IOUdpSocket;
import com.brivivan.mcs.stub.MonitorServer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Publish and Connection against the stand-in of the monitoring server, on the settings' port.
 * The methods run by name: the last one calls distoryFramework, which cannot be undone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublishTest {

	private static MonitorServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class. The templates path is relative to the working directory, so
		// tests must run from the directory that holds stubs.
		server = new MonitorServer(3344, "stubs/templates.json");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void initInTestMode() {
		// Runs before every test, so the test-mode template checks follow a fresh test-mode init
		// even after the product-mode test.
		assertTrue(Publish.initFramework(false, new String[] { "posp", "ibs" }));
	}

	@Test
	public void checkSuccessAcceptsOnlyCode500000() {
		// Null and a reply without monitorCode both count as failure rather than throwing.
		assertFalse(Publish.checkSuccess(null));
		assertFalse(Publish.checkSuccess(JSONObject.fromObject("{\"monitorMsg\":\"x\"}")));
		assertTrue(Publish.checkSuccess(JSONObject.fromObject("{\"monitorCode\":\"500000\"}")));
		assertFalse(Publish.checkSuccess(JSONObject.fromObject("{\"monitorCode\":\"500001\",\"monitorMsg\":\"x\"}")));
	}

	@Test
	public void connectionCarriesRequestOverCallersSocket() throws Exception {
		JSONArray body = JSONArray.fromObject("[{\"channel\":\"spop\"}]");
		// client_type 0001 asks the server for templates, and the one body element names the
		// channel spop.
		byte[] request = Publish.createPackage(body, "0001", "json_array").toString().getBytes("utf-8");
		// Building the Connection on an IOUdpSocket directly bypasses the configured connection
		// type.
		byte[] response = new Connection(new IOUdpSocket()).sendAndReceived(request);
		JSONObject json = JSONObject.fromObject(new String(response, "utf-8"));
		// The server returns the found templates under client_body, so spop's entry comes back
		// with its channel name.
		assertEquals("spop", json.getJSONArray("client_body").getJSONObject(0).getString("channel"));
	}

	@Test
	public void initFrameworkInProductModeFetchesOverUdp() {
		assertTrue(Publish.initFramework(true, new String[] { "spop" }));
		assertEquals(Connection.CONNECTION_UDP, Publish.getConfig("connection_type"));
		// Index 1 is the second field of spop in the served templates, and its refname is status.
		assertEquals("status", Publish.getTemplate("spop").getFields().get(1).getRefname());
	}

	@Test
	public void initFrameworkInTestModeCachesServedTemplates() {
		TemplateField first = Publish.getTemplate("posp").getFields().get(0);
		assertEquals("merchant_id", first.getPubname());
		assertEquals("sysMid", first.getRefname());
		// ibs was requested, but the server holds no template for it, so nothing is cached under
		// that name.
		assertNull(Publish.getTemplate("ibs"));
	}

	@Test
	public void pubSendsEveryTemplateFieldAndReturnsServerResponse() {
		// Only sysMid is given: the other fields go as empty strings and the server accepts them.
		JSONObject response = Publish.pub("posp", JSONObject.fromObject("{\"sysMid\":\"888002148160001\"}"));
		// MonitorServer answers 500000 only when every template pubname is present in pubdata, so
		// this code shows that pub sent all of them.
		assertEquals("500000", response.getString("monitorCode"));
	}

	@Test
	public void withoutTemplatePubReturnsNullAndDistoryFrameworkDropsAll() {
		JSONObject source = JSONObject.fromObject("{\"sysMid\":\"888002148160001\"}");
		// With no template for ibs, pub sends nothing and returns null.
		assertNull(Publish.pub("ibs", source));
		// Everything after this line runs with the framework torn down, which is why this test
		// must sort last.
		Publish.distoryFramework();
		assertNull(Publish.getTemplate("posp"));
		assertNull(Publish.pub("posp", source));
	}
}
