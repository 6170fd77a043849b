/*
 * Runs as a standalone program; ReceiverTest also reuses Order to check that subclass fields reach
 * the receiver.
 */
package com.mq.example;

import com.mq.client.MqSender;
import com.mq.model.sync.Msg;

/**
 * 示例: 向接收方队列(platformkey)发送两条文本消息和一条同步消息, 打印每次调用的返回值(null 表示已发送)
 */
public class SendExample {

	/**
	 * 同步消息主干: 字段由调用方定义
	 */
	public static class Order extends Msg {
		/**
		 * ReceiverTest expects these values, with amount coming back as 2.0.
		 */
		String orderNo = "A-1001";
		int amount = 2;
	}

	public static void main(String[] args) throws Exception {
		MqSender sender = new MqSender();
		System.out.println("sendMSG: " + sender.sendMSG("hello"));
		System.out.println("sendMSG: " + sender.sendMSG("你好"));
		System.out.println("sendSYNC: " + sender.sendSYNC(new Order()));
		sender.close();
	}
}
