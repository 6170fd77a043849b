/*
 * Publishes JSON messages to a destination queue: sendMSG and sendSYNC first check that this
 * platform's key is in the server's client list, then wrap the payload in an MqMessage through
 * VersionTools.pkg and publish it. They return null on success, a refusal text, or an error-code
 * text.
 */
package com.mq.client;

import com.mq.model.MqMessage;
import com.mq.model.sync.Msg;
import com.mq.util.PropertiesUtil;
import com.mq.util.StringUtil;
import com.rabbitmq.client.MessageProperties;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class MqSender extends Config {

	private static final Logger logger = Logger.getLogger(MqSender.class);
	/**
	 * 消息类型
	 */
	public static final String MSG = "MSG";
	public static final String SYNC = "SYNC";
	
	/**
	 * With no destination, the queue and routing key are named after this platform's own key.
	 */
	public MqSender() throws Exception {
		super(PropertiesUtil.getClientPro("platformkey"));
	}

	public MqSender(String destName) throws Exception {
		super(PropertiesUtil.getClientPro("platformkey"), destName);
	}

	private void send(Serializable object) {
		try {
			// Serialized with the shared Gson into UTF-8 bytes; publish errors are only logged and
			// never reach sendMSG or sendSYNC.
			byte[] body = gson.toJson(object).getBytes(charset);
			// Marked persistent and text/plain, published under the routing key equal to the
			// destination name.
			channel.basicPublish(exchange, routingKey, MessageProperties.PERSISTENT_TEXT_PLAIN, body);
			logger.info(gson.toJson(object));
		} catch (Exception e) {
			logger.error(StringUtil.getExceptionStackTrace(e));
		}
	}

	/**
	 * 
	 * 工具类 打包-用于外部调用
	 *
	 * @param type 消息类型
	 * @param msg 消息内容
	 */
	private void sendMq(String type, Object msg) {
		try {
			MqMessage mq = new MqMessage();
			mq.setType(type);
			mq = VersionTools.pkg(mq, msg);
			send(mq);
		} catch (Exception e) {
			logger.error(StringUtil.getExceptionStackTrace(e));
		}
	}
	
	/**
	 * 发送消息
	 * @param msg 消息内容
	 * @return
	 * @throws Exception
	 */
	public String sendMSG(String msg) throws Exception {
		String result = null;
		try {
			String platformkey = PropertiesUtil.getClientPro("platformkey");
			String clientsNames = PropertiesUtil.getServerPro("clientnames");
			String[] clientArray = clientsNames.split(",");
			List<String> clientsList = Arrays.asList(clientArray);
			// Exact match on the split entries: with clientnames "a,b", key "b" passes and key "c"
			// gets "no permission"; "a, b" holds " b", which does not match "b".
			if (!clientsList.contains(platformkey)) {
				result = "no permission";
			} else {
				sendMq(MSG, msg);
			}
		} catch (Exception e) {
			// Any exception, such as a missing property, yields this code, ending in 440101 here
			// and 440102 for SYNC.
			result = "系统异常,异常编码：" + PropertiesUtil.getClientPro("platformkey") + "-" + "440101";
			logger.error(result);
		}
		return result;
	}

	/**
	 * 同步消息
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public String sendSYNC(Msg msg) throws Exception {
		String result = null;
		try {
			String platformkey = PropertiesUtil.getClientPro("platformkey");
			String clientsNames = PropertiesUtil.getServerPro("clientnames");
			String[] clientArray = clientsNames.split(",");
			List<String> clientsList = Arrays.asList(clientArray);
			if (!clientsList.contains(platformkey)) {
				result = "no permission";
			} else {
				// The Msg goes through the same MqMessage packing as text; only the type differs.
				sendMq(SYNC, msg);
			}
		} catch (Exception e) {
			result = "系统异常,异常编码：" + PropertiesUtil.getClientPro("platformkey") + "-" + "440102";
			logger.error(result);
		}
		return result;
	}
	
	
    public static void main(String[] args) {
    	System.out.println("====1: " + MqSender.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    	System.out.println("====2: " + System.getProperty("java.class.path"));
    	
    }
}
