/*
 * Test handler that prints each message and returns true, so receivers ack every message.
 */
package com.mq;

import com.mq.client.ServiceProcess;

/**
 * Class Name: MyProcess Description: MQ中间件测试
 *
 */
public class MyProcess implements ServiceProcess {

	@Override
	public boolean process(Object msg) {
		System.out.println("===process msg : " + msg);
		return true;
	}
}
