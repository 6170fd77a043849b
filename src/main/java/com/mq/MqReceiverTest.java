/*
 * Starts a queue consumer on its own thread with MyProcess as handler, or drains the queue; main
 * runs only the consumer.
 */
package com.mq;

import com.mq.client.MqReceiver;

public class MqReceiverTest {
	
	/**
	 * 消息接收测试
	 * @throws Exception
	 */
	public static void receiveTest() throws Exception {
		Thread thread = new Thread(new MqReceiver(new MyProcess()));
		thread.start();
	}
	
	/**
	 * 清除队列
	 * @throws Exception
	 */
	public static void clearQueue() throws Exception {
		// clearQueue blocks, acking every message, until an error ends its loop.
		MqReceiver mqReceiver = new MqReceiver(new MyProcess());
		mqReceiver.clearQueue();
	}

	public static void main(String[] args) throws Exception {
		receiveTest();
	}
}
