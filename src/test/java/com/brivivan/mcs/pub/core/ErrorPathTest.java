/*
 * Checks failure paths when nothing answers on the monitoring port. Framework start-up reports
 * false, a send wraps the socket error in McsException, a silent TCP peer makes a line read time
 * out, and a UDP connect to an unresolvable host fails with the general socket error. It also
 * checks that both exception types run their attached ExProcess when printed.
 */
package com.brivivan.mcs.pub.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivivan.mcs.pub.core.exception.McsException;
import com.brivivan.mcs.pub.core.exception.McsRuntimeException;
import com.brivivan.mcs.pub.core.exception.SSocketException;
import com.brivivan.mcs.pub.core.exprocess.ExProcess;
import com.brivivan.mcs.pub.core.socket.impl.IOLineSocket;
import com.brivivan.mcs.pub.core.socket.impl.IOUdpSocket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Failures with no monitoring server listening, and the exceptions' callbacks.
 */
public class ErrorPathTest {

	@Test
	public void withoutServerInitFailsAndSendWrapsTheFailure() throws Exception {
		assertFalse(Publish.initFramework(false, new String[] { "posp" }));
		try {
			Connection.createConnection(Connection.CONNECTION_IO).sendAndReceived("{}".getBytes("utf-8"));
			fail();
		} catch (McsException e) {
			// The socket failure must stay reachable as the cause, not only as message text.
			assertTrue(e.getCause() instanceof SSocketException);
		}
	}

	@Test
	public void lineSocketReadGivesUpWhenPeerStaysSilent() throws Exception {
		// Port 0 picks a free port. The server never accepts or writes, but the backlog of 1 still
		// completes the connection, so read waits for data that never comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			IOLineSocket socket = new IOLineSocket();
			// A one-second timeout makes read give up after about 1000 ms instead of blocking
			// forever.
			socket.connect("localhost", silent.getLocalPort(), 1);
			try {
				socket.read();
				fail();
			} catch (SSocketException e) {
				// Relies on the JDK's timeout message, which read passes on as the exception's
				// only text.
				assertTrue(e.getMessage().contains("timed out"));
			} finally {
				socket.close();
			}
		}
	}

	@Test
	public void udpConnectToUnknownHostIsNoTimeout() {
		try {
			// The .invalid domain never resolves, so connect fails at lookup instead of by
			// waiting.
			new IOUdpSocket().connect("no-such-host.invalid", 3344, 1);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof SSocketException);
		}
	}

	@Test
	public void exceptionsRunTheirProcessWhenPrinted() {
		final int[] runs = { 0 };
		// An array cell lets the lambda count its runs, because a lambda cannot assign a local
		// variable.
		ExProcess process = () -> runs[0]++;
		McsException checked = new McsException("checked");
		checked.setProcess(process);
		McsRuntimeException unchecked = new McsRuntimeException("unchecked");
		unchecked.setProcess(process);
		// Printing to a discarded stream triggers the processes without noise in the test output.
		// The count of 2 then shows that each exception ran its process once.
		PrintStream quiet = new PrintStream(new ByteArrayOutputStream());
		checked.printStackTrace(quiet);
		unchecked.printStackTrace(quiet);
		assertEquals(2, runs[0]);
	}
}
