/*
 * Empty serializable base for a synchronous message body, which callers subclass to add fields.
 */
package com.mq.model.sync;

import java.io.Serializable;

/**
 * 同步消息主干: 调用方在子类中定义其字段
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;
}
