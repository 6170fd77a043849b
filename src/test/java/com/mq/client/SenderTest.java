/*
 * Tests MqSender publishing. Each sender targets only the queue it was built with. When the
 * server's clientnames does not list the platform, both sendMSG and sendSYNC return "no
 * permission" and publish nothing. Two helpers, also used by other tests, make a sender on a
 * purged queue and poll a queue for one body.
 */
package com.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mq.model.sync.Msg;
import com.mq.util.PropertiesUtil;
import com.rabbitmq.client.GetResponse;

import java.util.Properties;

import org.junit.Test;

public class SenderTest {

	/**
	 * 发往 queue 的发送方, 先清空该队列
	 */
	static MqSender senderToEmptyQueue(String queue) throws Exception {
		MqSender sender = new MqSender(queue);
		sender.channel.queuePurge(queue);
		return sender;
	}

	/**
	 * 从队列取一条消息的内容, 最多等10秒
	 */
	static String get(Config config, String queue) throws Exception {
		// 100 tries of basicGet with autoAck, 100 ms apart, wait about 10 seconds; a null response
		// means the queue is empty.
		for (int i = 0; i < 100; i++) {
			GetResponse response = config.channel.basicGet(queue, true);
			if (response != null) {
				return new String(response.getBody(), Config.charset);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message in " + queue);
	}

	@Test
	public void eachSenderPublishesToItsOwnQueue() throws Exception {
		MqSender a = senderToEmptyQueue("mq-test-a");
		MqSender b = senderToEmptyQueue("mq-test-b");
		assertNull(a.sendMSG("x"));
		assertTrue(get(a, "mq-test-a").contains("\"msg\":\"x\""));
		// b's queue stays empty, so a's message went only to mq-test-a.
		assertNull(b.channel.basicGet("mq-test-b", true));
		a.close();
		b.close();
	}

	@Test
	public void platformNotInClientnamesHasNoPermission() throws Exception {
		MqSender sender = senderToEmptyQueue("mq-test-a");
		Properties server = PropertiesUtil.getServerProps();
		String clientnames = server.getProperty("clientnames");
		// Changes the shared server properties for the next sends; finally restores them even if
		// an assertion fails.
		server.setProperty("clientnames", "another-platform");
		try {
			assertEquals("no permission", sender.sendMSG("x"));
			assertEquals("no permission", sender.sendSYNC(new Msg()));
		} finally {
			server.setProperty("clientnames", clientnames);
		}
		// Nothing reached the queue after the refused sends.
		assertNull(sender.channel.basicGet("mq-test-a", true));
		sender.close();
	}
}
