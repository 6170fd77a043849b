/*
 * Marks an envelope as a synchronous message and adds no fields to MqMessage.
 */
package com.mq.model;

/**
 * 同步消息报文
 */
public class SYNCMessage extends MqMessage {

	private static final long serialVersionUID = 1L;
}
