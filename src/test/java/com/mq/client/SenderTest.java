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
	 * 从队列取一条消息, 最多等10秒
	 */
	static GetResponse get(Config config, String queue) throws Exception {
		for (int i = 0; i < 100; i++) {
			GetResponse response = config.channel.basicGet(queue, true);
			if (response != null) {
				return response;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message in " + queue);
	}

	@Test
	public void eachSenderPublishesToItsOwnQueue() throws Exception {
		MqSender a = new MqSender("mq-test-a");
		MqSender b = new MqSender("mq-test-b");
		a.channel.queuePurge("mq-test-a");
		b.channel.queuePurge("mq-test-b");
		assertNull(a.sendMSG("x"));
		assertTrue(new String(get(a, "mq-test-a").getBody(), Config.charset).contains("\"msg\":\"x\""));
		assertNull(b.channel.basicGet("mq-test-b", true));
		a.close();
		b.close();
	}

	@Test
	public void platformNotInClientnamesHasNoPermission() throws Exception {
		MqSender sender = new MqSender("mq-test-a");
		sender.channel.queuePurge("mq-test-a");
		Properties server = PropertiesUtil.getServerProps();
		String clientnames = server.getProperty("clientnames");
		server.setProperty("clientnames", "another-platform");
		try {
			assertEquals("no permission", sender.sendMSG("x"));
			assertEquals("no permission", sender.sendSYNC(new Msg()));
		} finally {
			server.setProperty("clientnames", clientnames);
		}
		assertNull(sender.channel.basicGet("mq-test-a", true));
		sender.close();
	}
}
