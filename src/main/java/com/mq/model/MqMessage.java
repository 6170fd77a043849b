/*
 * Holds the envelope of one queue message: type, send time, sender and receiver names, protocol
 * version, serial number and body. The tests turn it to and from JSON with Gson, which reads and
 * writes the fields directly, so the fields without getters still travel.
 */
package com.mq.model;

import java.io.Serializable;

/**
 * 消息报文: 以JSON在队列中传输
 */
public class MqMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息类型
	 */
	private String type;
	/**
	 * 发送时间
	 */
	private Long timestamp;
	/**
	 * 发送方标识
	 */
	private String fromName;
	/**
	 * 接收方标识
	 */
	private String destName;
	/**
	 * 协议版本
	 */
	private String ver;
	/**
	 * 序列号
	 */
	private Long seriNo;
	/**
	 * 消息主干
	 */
	private Object msg;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setSeriNo(Long seriNo) {
		this.seriNo = seriNo;
	}

	public Object getMsg() {
		return msg;
	}

	/**
	 * The body is typed Object, so Gson turns a nested object into a map with double numbers. The
	 * receiver test sees the int amount 2 arrive as 2.0.
	 */
	public void setMsg(Object msg) {
		this.msg = msg;
	}
}
