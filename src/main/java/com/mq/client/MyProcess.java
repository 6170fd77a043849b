package com.mq.client;

public class MyProcess implements ServiceProcess {

	@Override
	public boolean process(Object msg) {
		// Always returns true, so both consumers ack every message it gets.
		System.out.println("----->>process msg : " + msg);
		return true;
	}
}
