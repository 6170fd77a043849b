/*
 * Base for sender and receiver: each constructor reads the broker list, builds a connection
 * factory and opens a channel with a durable queue named after the destination, so an instance is
 * connected once it is built. Sender and destination names live in static fields, so the latest
 * instance overwrites them for all; queue and routing key are per instance. close releases the
 * channel and then the connection.
 */
package com.mq.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mq.util.PropertiesUtil;
import com.mq.util.StringUtil;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.MDC;

public abstract class Config {

	protected static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * 编码格式
	 */
	public static final String charset = "UTF-8";
	/**
	 * 发送方标识
	 */
	public static String fromName = "";
	/**
	 * 接收方标识
	 */
	public static String destName = "";

	protected Address[] addressArray = null;
	/**
	 * 交换机标识
	 */
	protected String exchange = "";
	/**
	 * 队列标识
	 */
	protected String queue = "";
	/**
	 * 路由标识
	 */
	protected String routingKey = "";
	
	protected boolean durable = true;

	protected ConnectionFactory factory;
	protected Connection connection;
	protected Channel channel;

	static {
		// Runs once at class load: stores the local IP in the log4j MDC and copies senderLogDir
		// into a system property; any failure is swallowed.
		try {
			setLogValue("IP", InetAddress.getLocalHost().getHostAddress());
			System.setProperty("senderLogDir",PropertiesUtil.getClientPro("senderLogDir"));
		} catch (Exception e) {
		}
	}

	public Config(String fromName) throws Exception {
		init(null, fromName, fromName);
	}

	public Config(String fromName, String destName) throws Exception {
		init(null, fromName, destName);
	}

	/**
	 * Both constructors pass a null exchange, so exchange stays blank and getChannel neither
	 * declares nor binds one.
	 */
	private void init(String exchange, String fromName, String destName) throws Exception {
		Config.fromName = fromName;
		Config.destName = destName;
		if (StringUtil.isNotBlank(exchange)) {
			this.exchange = exchange;
		}
		this.routingKey = destName;
		this.queue = destName;
		String servers = PropertiesUtil.getClientPro("mqservers");
		// Each comma-separated entry becomes one Address taken as a host name; "a,b" gives two
		// hosts.
		String[] serverArray = servers.split(",");
		addressArray = new Address[serverArray.length];
		for (int i = 0; i < serverArray.length; i++) {
			addressArray[i] = new Address(serverArray[i]);
		}

		factory = new ConnectionFactory();
		factory.setUsername("<username>");
		factory.setPassword("<password>");
		factory.setPort(5672); // 服务的端口，默认是5672
		getChannel();
	}

	protected void getChannel() throws Exception {
		connection = factory.newConnection(addressArray);
		channel = connection.createChannel();
		if (StringUtil.isNotBlank(exchange)) {
			channel.exchangeDeclare(exchange, "direct");// 声明Exchange
		}
		Map<String, Object> arg = new HashMap<>();
		channel.queueDeclare(queue, durable, false, false, arg);
		
		// Caps unacknowledged deliveries on this channel at one, so a consumer gets its next
		// message only after acking the current one.
		channel.basicQos(1);
		if (StringUtil.isNotBlank(exchange)) {
			channel.queueBind(queue, exchange, routingKey);// 交换机标识 和 路由标识
		}
	}

	protected static void setLogValue(String key, String value) {
		MDC.put(key, value);
	}

	public void close() throws IOException {
		channel.close();
		connection.close();
	}
}
