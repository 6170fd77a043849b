package com.mq.client;

public class MyProcess implements ServiceProcess {

	@Override
	public boolean process(Object msg) {
		// Always returns true; the return value is ignored by both consumers.
		System.out.println("----->>process msg : " + msg);
		return true;
	}
}
