/*
 * Checks that MqReceiver.clearQueue drains a queue. Three text messages go to a scratch queue, and
 * clearQueue runs on its own thread. After the receiver closes, the queue must hold zero messages,
 * which shows each message was acknowledged and not just delivered.
 */
package com.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mq.util.PropertiesUtil;

import java.util.Properties;

import org.junit.Test;

public class ClearQueueTest {

	@Test
	public void clearQueueAcksEveryMessage() throws Exception {
		// MqReceiver 消费 platformkey 队列: 换一个队列名, 以免清掉接收方的队列
		Properties client = PropertiesUtil.getClientProps();
		String platformkey = client.getProperty("platformkey");
		// The receiver reads the queue name from the shared client properties when it is built, so
		// the override only has to last until the constructor returns.
		client.setProperty("platformkey", "mq-test-clear");
		MqReceiver receiver;
		try {
			receiver = new MqReceiver(msg -> true);
		} finally {
			client.setProperty("platformkey", platformkey);
		}
		MqSender sender = new MqSender("mq-test-clear");
		for (int i = 0; i < 3; i++) {
			assertNull(sender.sendMSG("old " + i));
		}
		Thread clearing = new Thread(receiver::clearQueue);
		clearing.start();
		// Polls the ready count up to 100 times at 100 ms, about 10 seconds, until clearQueue has
		// taken every message.
		for (int i = 0; i < 100 && sender.channel.queueDeclarePassive("mq-test-clear").getMessageCount() > 0; i++) {
			Thread.sleep(100);
		}
		// Gives pending acknowledgements time to reach the broker, since any still unacked at
		// close would return to the queue and fail the final count.
		Thread.sleep(500);
		// 关闭后未确认的消息会回到队列
		receiver.close();
		clearing.join(10000);
		assertEquals(0, sender.channel.queueDeclarePassive("mq-test-clear").getMessageCount());
		sender.close();
	}
}
