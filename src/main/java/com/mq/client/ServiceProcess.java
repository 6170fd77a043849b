/*
 * Message handler for receivers; returning true lets them ack the message.
 */
package com.mq.client;

public interface ServiceProcess {

	boolean process(Object msg);
}
