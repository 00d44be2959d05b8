/*
 * Builds JSON packages for a monitoring server and sends them through Connection, keeping all
 * state in static fields. initFramework must run first: it loads the properties file, asks the
 * server for the field template of each named channel, and caches the templates by channel. pub
 * then maps a caller's JSON onto a cached template and sends it. Both kinds of request are wrapped
 * by createPackage with a header (language, version, package type) and a body with its format.
 * distoryFramework empties the cache, after which pub finds no template.
 */
package com.brivivan.mcs.pub.core;

import com.brivivan.mcs.pub.util.CT;
import com.brivivan.mcs.pub.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 封装了监控包发送数据的组装和解析，以及动态模板的加载
 * 
 * 这个类的作用主要是封装了一个发送监控信息任务的实现
 */
public class Publish {

	/**
	 * 框架是否是正式环境,如果是ture为正式环境,如果为false为测试环境
	 */
	private static boolean FRAMEWORK_PRODUCT = false;

	public static String PUSHLISH_CHANNEL_SPOP = "spop";
	public static String PUSHLISH_CHANNEL_POSP = "posp";
	public static String PUSHLISH_CHANNEL_PAYMENT = "payment";
	public static String PUSHLISH_CHANNEL_MULTIWAY = "multiway";
	public static String PUSHLISH_CHANNEL_IBS = "ibs";
	public static String PUSHLISH_CHANNEL_LINKNODE = "linknode";
	public static String PUSHLISH_CHANNEL_CCS = "ccs";

	private static String PUSHLISH_CLIENT_LANGUAGE = "JAVA";
	private static String PUSHLISH_CLIENT_VERSION = "1.0.0";
	private static String PUSHLISH_CLIENT_FORMAT_JSON_OBJECT = "json_object";
	private static String PUSHLISH_CLIENT_FORMAT_JSON_ARRAY = "json_array";
	/**
	 * "0001" marks the init request that fetches templates and "0002" marks a publish request;
	 * either value is written into client_type.
	 */
	private static String PUSHLISH_INIT_TYPE = "0001";
	private static String PUSHLISH_PUB_TYPE = "0002";

	private static Log log = LogFactory.getLog(Publish.class);

	/**
	 * template:按channel缓存的模版配置
	 */
	private static Map<String, Template> template = new HashMap<String, Template>();
	/**
	 * 这个是监控框架的配置装载
	 */
	private static Properties pro = new Properties();

	/**
	 * Stays IO until initFramework replaces it with the configured connection_type.
	 */
	private static String PUSHLISH_CONN_TYPE = Connection.CONNECTION_IO;

	/**
	 * 组装监控包
	 * 
	 * @param body
	 * @param type
	 * @param bodyFormat
	 * @return
	 */
	protected static JSONObject createPackage(Object body, String type, String bodyFormat) {
		// Resulting shape for a publish, for example:
		// {"client_language":"JAVA","client_version":"1.0.0","client_type":"0002","client_body":{...},"client_format":"json_object"}.
		JSONObject pack = JSONUtils.getNullJsonObject();
		// 1.设置监控包头
		setHeader(pack, type);
		// 2.设置包体
		setBody(pack, body, bodyFormat);
		return pack;
	}

	/**
	 * 设置监控包头
	 * 
	 * @param pack
	 * @param type
	 */
	private static void setHeader(JSONObject pack, String type) {
		pack.put("client_language", PUSHLISH_CLIENT_LANGUAGE);
		pack.put("client_version", PUSHLISH_CLIENT_VERSION);
		pack.put("client_type", type);
	}

	/**
	 * 设置包体
	 * 
	 * @param pack
	 * @param body
	 * @param body_format
	 */
	private static void setBody(JSONObject pack, Object body, String body_format) {
		pack.put("client_body", body);
		pack.put("client_format", body_format);
	}

	public static JSONObject pub(String channel, JSONObject source) {
		JSONObject response = null;
		try {
			Connection conn = Connection.createConnection(PUSHLISH_CONN_TYPE);
			Template pubTemplate = getTemplate(channel);
			if (pubTemplate != null) {
				List<TemplateField> list = pubTemplate.getFields();
				JSONObject body = JSONUtils.getNullJsonObject();
				JSONObject pubdata = JSONUtils.getNullJsonObject();
				for (int i = 0; i < list.size(); i++) {
					TemplateField field = list.get(i);
					String pubname = field.getPubname();
					String refname = field.getRefname();

					// Each template field copies source[refname] into pubdata[pubname]. A field
					// whose refname is absent is still sent with an empty string, so pubdata has
					// one key per distinct pubname. Example: fields (pubname "mid", refname
					// "sysMid") and (pubname "amt", refname "amount") with source {"sysMid":"8"}
					// give pubdata {"mid":"8","amt":""}.
					if (source.containsKey(refname)) {
						pubdata.put(pubname, source.get(refname));
					} else {
						pubdata.put(pubname, "");
					}
				}
				body.put("channel", channel);
				body.put("pubdata", pubdata);

				JSONObject request = createPackage(body, PUSHLISH_PUB_TYPE, PUSHLISH_CLIENT_FORMAT_JSON_OBJECT);
				log.debug("请求的数据：" + request.toString());

				// Both the request and the reply are encoded as UTF-8.
				byte[] req = request.toString().getBytes("utf-8");
				byte[] resp = conn.sendAndReceived(req);
				response = JSONUtils.getJsonFromString(new String(resp, "utf-8"));
				log.debug("响应的数据：" + response.toString());
			} else {
				log.error(new StringBuilder("不能发布监控信息,").append("请先初始化publish框架,").append("或者你指定的主题").append(channel)
						.append("不存在").toString());
			}
		} catch (Exception e) {
			// Every failure, including a null connection or a reply that is not JSON, is logged
			// and leaves the result null, so callers get null rather than an exception.
			log.error(new StringBuilder("publish 发布框架发布数据过程失败,").append("原因：").append(e.getMessage()).toString());
		}
		return response;
	}

	/**
	 * 初始化框架：加载配置并向服务端获取各channel的模版
	 * 
	 * @param product
	 * @param channelNames
	 * @return
	 */
	public static boolean initFramework(boolean product, String[] channelNames) {
		boolean init = false;
		InputStream in = null;
		try {
			// The flag is set before any getConfig call because it selects the "product_" or
			// "test_" key prefix.
			FRAMEWORK_PRODUCT = product;
			in = Publish.class.getResourceAsStream("mcspub_core.properties");

			// The file is looked up relative to this class's package. Keys are loaded into the
			// shared static Properties, so a later load overwrites keys with the same name.
			pro.load(in);
			PUSHLISH_CONN_TYPE = getConfig("connection_type");

			Connection conn = Connection.createConnection(PUSHLISH_CONN_TYPE);

			JSONArray body = JSONUtils.getNullJsonArray();

			// Each requested channel becomes one {"channel": name} entry, and the entries are sent
			// as a JSON array.
			for (String channel : channelNames) {
				JSONObject channelObject = JSONUtils.getNullJsonObject();
				channelObject.put("channel", channel);
				body.add(channelObject);
			}

			JSONObject request = createPackage(body, PUSHLISH_INIT_TYPE, PUSHLISH_CLIENT_FORMAT_JSON_ARRAY);
			log.debug("请求的数据：" + request.toString());

			byte[] req = request.toString().getBytes("utf-8");
			byte[] resp = conn.sendAndReceived(req);
			JSONObject response = JSONUtils.getJsonFromString(new String(resp, "utf-8"));
			log.debug("响应的数据：" + response.toString());

			if (checkSuccess(response)) {
				JSONArray array = response.getJSONArray("client_body");
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonTemplate = array.getJSONObject(i);
					// The class map tells the JSON-to-bean conversion to build the "fields" list
					// as TemplateField objects, which pub later reads through getPubname and
					// getRefname.
					Map<String, Class> classMap = new HashMap<String, Class>();
					classMap.put("fields", TemplateField.class);
					Template t = (Template) JSONUtils.toBean(jsonTemplate, Template.class, classMap);
					// The cache key is the channel named in the server's template, not the
					// requested name, and a repeated channel overwrites the earlier template.
					template.put(t.getChannel(), t);
				}
				// init becomes true only when the server's monitorCode matches the success code;
				// otherwise no templates are read and false is returned.
				init = true;
			}
		} catch (Exception e) {
			log.error("publish 发布框架初始化过程失败,请检查服务端代码...");
			init = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return init;
	}

	/**
	 * <pre>
	 * 检查监控服务端响应的code是否正确，如果正确表示框架初始化过程成功
	 * </pre>
	 * 
	 * @param response
	 * @return
	 */
	public static boolean checkSuccess(JSONObject response) {
		boolean pass = false;
		// A null response, or one without monitorCode, fails without logging. A wrong code logs
		// the server's monitorMsg at debug level.
		if (response != null && response.containsKey("monitorCode")) {
			String monitorCode = response.getString("monitorCode");
			if (CT.MONITOR_SUCCESS_CODE.equals(monitorCode)) {
				pass = true;
			} else {
				String monitorMsg = response.getString("monitorMsg");
				log.debug(new StringBuilder("交易监控响应的错误信息：").append(monitorMsg).toString());
			}
		}
		return pass;
	}

	/**
	 * <pre>
	 * 根据channel得到发布文件的模版对象
	 * </pre>
	 * 
	 * @param channel
	 * @return
	 */
	public static Template getTemplate(String channel) {
		// Returns null both for an unknown channel and after distoryFramework has set the cache to
		// null.
		if (template != null) {
			return template.get(channel);
		} else {
			return null;
		}
	}

	/**
	 * <pre>
	 * 通过配置文件，加载到内存中的配置项目的key，得到对应的配置信息
	 * </pre>
	 * 
	 * @param key
	 * @return
	 */
	public static String getConfig(String key) {
		if (pro != null) {
			// Example: with the test flag, getConfig("connection_host") reads
			// "test_connection_host"; after initFramework(true, ...) it reads
			// "product_connection_host". An absent key gives null.
			return pro.getProperty((FRAMEWORK_PRODUCT ? "product_" + key : "test_" + key));
		} else {
			return null;
		}
	}

	/**
	 * <pre>
	 * 清除模版缓存对象
	 * </pre>
	 */
	public static void distoryFramework() {
		if (template != null && template.size() > 0) {
			template.clear();
		}
		// Once the cache is null, getTemplate returns null for every channel and pub only logs an
		// error.
		template = null;
	}

	/**
	 * 测试入口：每5秒用随机数据向posp主题发布一次
	 */
	public static void main(String[] args) {

		String channel = PUSHLISH_CHANNEL_POSP;
		Publish.initFramework(false, new String[] { channel });
		Template t = Publish.getTemplate(channel);
		System.out.println(JSONUtils.getJsonStringFromObject(t));
		List<TemplateField> list = t.getFields();

		String[] testdata = new String[] { "测试", "我们", "中国", "美国", "德国", "one", "two", "third", "four", "five",
				"six", "seven", "eight", "nine", "ten", "abc", "mnb", "123好么" };
		JSONObject source = JSONUtils.getNullJsonObject();
		Random random = new Random(System.currentTimeMillis());
		int i = 0;
		while (true) {
			// Each round fills every template refname with a random word, except sysMid, which
			// alternates between two fixed values by the parity of the round counter i.
			for (TemplateField templateField : list) {
				int index = random.nextInt(testdata.length);
				String refname = templateField.getRefname();
				if (refname.equals("sysMid")) {
					source.put("sysMid", ((i % 2) == 0 ? "888002148160001" : "999002148160002"));
				} else {
					source.put(refname, testdata[index]);
				}
			}
			JSONObject response = Publish.pub(channel, source);
			System.out.println(response.toString());
			try {
				// The loop never ends; it publishes one package every 5000 milliseconds.
				Thread.currentThread().sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i++;
		}
	}
}
