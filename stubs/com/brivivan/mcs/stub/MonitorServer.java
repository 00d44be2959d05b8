package com.brivivan.mcs.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.brivivan.mcs.pub.util.CT;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 监控服务端的替身（stand-in）：真正的监控服务端在这里无法获得。
 * 
 * 在 localhost 的同一端口上监听 TCP（每个连接读一行请求、写一行响应）和 UDP（每个数据报回一个数据报），
 * 按 templates.json 下发模版（client_type 0001），校验并打印发布的数据（client_type 0002）。
 */
public class MonitorServer {

	private final Map<String, JSONObject> templates = new HashMap<String, JSONObject>();

	private final ServerSocket tcp;

	private final DatagramSocket udp;

	private final Thread tcpThread = new Thread(this::serveTcp, "stub-tcp");

	private final Thread udpThread = new Thread(this::serveUdp, "stub-udp");

	public MonitorServer(int port, String templatesFile) throws Exception {
		JSONArray all = JSONArray.fromObject(new String(Files.readAllBytes(Paths.get(templatesFile)), StandardCharsets.UTF_8));
		for (int i = 0; i < all.size(); i++) {
			templates.put(all.getJSONObject(i).getString("channel"), all.getJSONObject(i));
		}
		InetAddress local = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(port, 50, local);
		udp = new DatagramSocket(port, local);
		tcpThread.start();
		udpThread.start();
	}

	public void stop() {
		try {
			tcp.close();
		} catch (Exception e) {
		}
		udp.close();
	}

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try (Socket s = tcp.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (line != null) {
					OutputStream out = s.getOutputStream();
					out.write((answer(line) + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (Exception e) {
				if (!tcp.isClosed()) {
					System.err.println("TCP 连接处理失败: " + e.getMessage());
				}
			}
		}
	}

	private void serveUdp() {
		byte[] buf = new byte[65535];
		while (!udp.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				byte[] out = answer(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
			} catch (Exception e) {
				if (!udp.isClosed()) {
					System.err.println("UDP 数据报处理失败: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 按请求的 client_type 给出响应：0001 下发所请求 channel 的模版，0002 校验并打印发布的数据
	 */
	String answer(String request) {
		JSONObject response = new JSONObject();
		try {
			JSONObject req = JSONObject.fromObject(request);
			String type = req.getString("client_type");
			if ("0001".equals(type)) {
				JSONArray asked = req.getJSONArray("client_body");
				JSONArray found = new JSONArray();
				for (int i = 0; i < asked.size(); i++) {
					JSONObject t = templates.get(asked.getJSONObject(i).getString("channel"));
					if (t != null) {
						found.add(t);
					}
				}
				response.put("client_body", found);
				return reply(response, CT.MONITOR_SUCCESS_CODE, "下发了 " + found.size() + " 个模版，共请求 " + asked.size() + " 个 channel");
			} else if ("0002".equals(type)) {
				JSONObject body = req.getJSONObject("client_body");
				String channel = body.getString("channel");
				JSONObject pubdata = body.getJSONObject("pubdata");
				JSONObject t = templates.get(channel);
				if (t == null) {
					return reply(response, CT.MONITOR_TYPE_ERROR, "没有 channel " + channel + " 的模版");
				}
				JSONArray fields = t.getJSONArray("fields");
				for (int i = 0; i < fields.size(); i++) {
					String pubname = fields.getJSONObject(i).getString("pubname");
					if (!pubdata.containsKey(pubname)) {
						return reply(response, CT.MONITOR_TYPE_ERROR, "channel " + channel + " 的数据缺少字段 " + pubname);
					}
				}
				System.out.println("[" + channel + "] " + pubdata);
				return reply(response, CT.MONITOR_SUCCESS_CODE, "收到 channel " + channel + " 的 " + pubdata.size() + " 个字段");
			}
			return reply(response, CT.MONITOR_TYPE_ERROR, "不支持的 client_type: " + type);
		} catch (Exception e) {
			return reply(response, CT.MONITOR_TYPE_ERROR, "请求不是有效的监控包: " + e.getMessage());
		}
	}

	private static String reply(JSONObject response, String code, String msg) {
		response.put("monitorCode", code);
		response.put("monitorMsg", msg);
		return response.toString();
	}

	/**
	 * 参数：[端口，默认 3344] [模版文件，默认 stubs/templates.json]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 3344;
		MonitorServer server = new MonitorServer(port, args.length > 1 ? args[1] : "stubs/templates.json");
		System.out.println("监控服务端替身已在 localhost:" + port + " 上监听 TCP 和 UDP");
		server.tcpThread.join();
	}
}
