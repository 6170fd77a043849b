package com.mq.client;

import com.google.gson.reflect.TypeToken;
import com.mq.model.MqMessage;
import com.mq.util.PropertiesUtil;
import com.mq.util.StringUtil;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class MqReceiver extends Config implements Runnable {

	private static Logger logger = Logger.getLogger(MqReceiver.class);
	/**
	 * Must be non-null before run starts; every message that passes the check is handed to it.
	 */
	public ServiceProcess process;
	private static MqSender mqSender = null;
	
	static {
		try {
			setLogValue("receive_log_code", PropertiesUtil.getServerPro("receive_log_code"));
		} catch (Exception e) {
		}
	}

	public MqReceiver(ServiceProcess process) throws Exception {
		// platformkey serves as both fromName and destName, so the receiver consumes the queue
		// named after its own platform key.
		super(PropertiesUtil.getClientPro("platformkey"), PropertiesUtil.getClientPro("platformkey"));
		this.process = process;
	}

	public MqReceiver(ServiceProcess process,String fromName) throws Exception {
		super(fromName, PropertiesUtil.getClientPro("platformkey"));
		this.process = process;
	}

	@Override
	public void run() {
		try {
			String consumerTag = PropertiesUtil.getClientPro("platformkey");
			// 声明是否开启手动确认
			boolean autoAck = false;
			QueueingConsumer consumer = new QueueingConsumer(channel);
			channel.basicConsume(queue, autoAck, consumerTag, consumer);
			while (true) {
				QueueingConsumer.Delivery delivery = null;
				try {
					// nextDelivery blocks until a message arrives or the channel or consumer ends.
					delivery = consumer.nextDelivery();
				} catch (ShutdownSignalException e) {
					e.printStackTrace();
					logger.warn("The rabbitmq Server have broken , We Try to re-connect again After 60 seconds");
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Reconnect by recursion on a new connection and channel: each outage adds
					// a stack frame.
					getChannel();
					run();
					return;
				} catch (ConsumerCancelledException e) {
					e.printStackTrace();
					logger.warn("The consumer has cancelled , Try to re-consume");
					try {
						Thread.sleep(1000);
						// getChannel opens a new connection and channel; the previous connection
						// is not closed here.
						getChannel();
						consumer = new QueueingConsumer(channel);
						channel.basicConsume(queue, autoAck, consumerTag, consumer);
						continue;
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} catch (InterruptedException ie) {
					// After an interrupt delivery stays null, so the next block throws and takes
					// the error path.
					ie.printStackTrace();
				}
				String messageBody = null;
				try {
					messageBody = new String(delivery.getBody(), charset);
					
					// 判断消息体格式是否正确
 					if(checkProtocol(messageBody)) {
						// A false from the process is a failure like an exception: the message is not
						// acked.
						if(!process.process(getMsg(messageBody))) {
							throw new Exception("process failed: " + messageBody);
						}
					} else {
						// 发送反馈消息给指定客户端
						mqSender = new MqSender(getSenderName(messageBody));
						// The full rejected body is echoed back to its sender and logged; the
						// message itself is then acked.
						mqSender.sendMSG("协议验证失败, " + messageBody);
						mqSender.close();
						logger.warn("协议验证失败, " + messageBody);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(StringUtil.getExceptionStackTrace(e));
					try {
						// Any failure in checking or processing cancels the consumer; a cancel asked
						// for by the client does not reach QueueingConsumer.handleCancel, so it is
						// called here and the next nextDelivery throws ConsumerCancelledException,
						// which leads to a resubscribe.
						channel.basicCancel(consumerTag);
						consumer.handleCancel(consumerTag);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					continue;
				} 
				try {
					// Acks only after processing succeeded; with prefetch 1 this releases the next
					// message.
					channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                    logger.info(messageBody);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			logger.error(StringUtil.getExceptionStackTrace(e));
		}
	}
	
	/**
	 * 
	 * 清空队列中的消息
	 */
	public void clearQueue() {
		try {
			String consumerTag = PropertiesUtil.getClientPro("platformkey");
			// 声明是否开启手动确认
			boolean autoAck = false;
			QueueingConsumer consumer = new QueueingConsumer(channel);
			channel.basicConsume(queue, autoAck, consumerTag, consumer);
			while (true) {
				QueueingConsumer.Delivery delivery = consumer.nextDelivery();
				String messageBody = new String(delivery.getBody(), charset);
				logger.info("receive: " + messageBody);
				channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
			}
		} catch (Exception e) {
			logger.error(StringUtil.getExceptionStackTrace(e));
		}
	}
	/**
	 * 检查收到的消息体是否符合协议
	 * @param messageBody
	 * @return
	 */
	private static boolean checkProtocol(String messageBody) {
		return VersionTools.checkVer(messageBody);
	}
	
	/**
	 * 收到消息后解包的消息主干
	 * @param messageBody
	 * @return
	 */
	protected static Object getMsg(String messageBody) {
		// Throws if the body is not valid JSON for MqMessage; the caller's catch handles it.
		MqMessage mq = gson.fromJson(messageBody, MqMessage.class);
		return mq.getMsg();
	}
	
	/**
	 * 获取发送方名称
	 * @param message
	 * @return
	 */
	protected static String getSenderName(String message) {
		HashMap<String, String> protocolMap = gson.fromJson(message, new TypeToken<HashMap<String, String>>() {
		}.getType());
		return protocolMap.get("fromName");
	}
	
	public static void main(String[] args) throws Exception {
		logger.error("=========MESSAGE============");
    }
}
