/*
 * Wraps one ISocket and performs a complete request/response exchange on each call: connect to the
 * host, port and timeout taken from Publish's loaded configuration, write the request, read the
 * reply, then close. The socket is chosen at construction, either passed in or built from a type
 * string: "IO" gives a line socket and "UDP" gives a datagram socket. Any other type leaves the
 * socket null.
 */
package com.brivivan.mcs.pub.core;

import com.brivivan.mcs.pub.core.exception.McsException;
import com.brivivan.mcs.pub.core.exception.SSocketException;
import com.brivivan.mcs.pub.core.socket.ISocket;
import com.brivivan.mcs.pub.core.socket.impl.IOLineSocket;
import com.brivivan.mcs.pub.core.socket.impl.IOUdpSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 这个类的作用：用来创建跟监控服务端通信的连接,使用socket,send(request),recv(response)
 */
public class Connection {

	public static String CONNECTION_IO = "IO";

	public static String CONNECTION_UDP = "UDP";

	private static Log log = LogFactory.getLog(Connection.class);

	private ISocket socket;

	public ISocket getSocket() {
		return socket;
	}

	public void setSocket(ISocket socket) {
		this.socket = socket;
	}

	public Connection() {
		// The system property "connection.type" picks the socket, and when it is unset the IO
		// socket is used.
		String connType = System.getProperty("connection.type");
		if (connType == null) {
			connType = CONNECTION_IO;
		}
		if (CONNECTION_IO.equals(connType)) {
			this.socket = new IOLineSocket();
		} else if (CONNECTION_UDP.equals(connType)) {
			this.socket = new IOUdpSocket();
		}
	}

	/**
	 * 传入客户端socket接口: 实现这个接口可以使用任何协议的socket
	 * 
	 * @param socket
	 */
	public Connection(ISocket socket) {
		this.socket = socket;
	}

	/**
	 * 传入一个connection的类型: IO或者UDP
	 * 
	 * @param type
	 */
	public Connection(String type) {
		// Unlike the no-argument constructor, this one does not default a null type, so null or an
		// unknown type leaves socket null.
		if (CONNECTION_IO.equals(type)) {
			this.socket = new IOLineSocket();
		} else if (CONNECTION_UDP.equals(type)) {
			this.socket = new IOUdpSocket();
		}
	}

	/**
	 * 创建一个连接
	 * 
	 * @param type
	 *            type参数是：IO或者UDP
	 * @return
	 */
	public static Connection createConnection(String type) {
		// Any exception thrown while building the socket is logged and becomes a null return, so
		// callers must check the result.
		Connection conn = null;
		try {
			conn = new Connection(type);
		} catch (Exception e) {
			log.error("创建连接过程失败");
		}
		return conn;
	}

	/**
	 * 发送request 然后接收response
	 * 
	 * @param request
	 * @return
	 * @throws McsException
	 */
	public byte[] sendAndReceived(byte[] request) throws McsException {
		byte[] response = null;
		try {
			// These keys go through Publish.getConfig, which adds a "test_" or "product_" prefix,
			// so Publish.initFramework must have loaded the properties first. A missing port or
			// timeout makes parseInt throw, which surfaces as McsException.
			String hostName = Publish.getConfig("connection_host");
			int port = Integer.parseInt(Publish.getConfig("connection_port"));
			int timeoutSeconds = Integer.parseInt(Publish.getConfig("connection_timeout_seconds"));
			socket.connect(hostName, port, timeoutSeconds);
			socket.write(request, true);
			response = socket.read();
		} catch (Exception e) {
			log.error("发送和接收数据过程异常");
			throw new McsException(e);
		} finally {
			try {
				if (socket != null) {
					// The socket is closed after every exchange, so each call reconnects. An
					// exception from close replaces any exception thrown in the try block.
					socket.close();
				}
			} catch (SSocketException e) {
				log.error("关闭连接过程异常");
				throw new McsException(e);
			}
		}
		return response;
	}

}
