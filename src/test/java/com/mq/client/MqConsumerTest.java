/*
 * Drives MqConsumer directly on a sender's channel. Valid text messages reach the process callback
 * in order. A message the callback refuses stays unacknowledged until basicRecover redelivers it.
 * A body that fails the protocol check is answered with an error on the queue named in its
 * fromName.
 */
package com.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mq.model.MqMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class MqConsumerTest {

	@Test
	public void consumerProcessesValidMessagesAndAnswersInvalidOnes() throws Exception {
		MqSender sender = SenderTest.senderToEmptyQueue("mq-test-consumer");
		MqSender reply = SenderTest.senderToEmptyQueue("mq-test-consumer-reply");
		BlockingQueue<Object> processed = new LinkedBlockingQueue<>();
		MqConsumer consumer = new MqConsumer(sender.channel);
		AtomicBoolean refused = new AtomicBoolean();
		// Records every message, and returns false only for the first delivery of "refused once";
		// compareAndSet makes the redelivery return true.
		consumer.process = msg -> processed.add(msg)
				&& !("refused once".equals(msg) && refused.compareAndSet(false, true));
		// autoAck is false, so acknowledging is left to the consumer.
		sender.channel.basicConsume("mq-test-consumer", false, consumer);

		assertNull(sender.sendMSG("one"));
		assertNull(sender.sendMSG("第二条"));
		// 预取为1: 第二条只在第一条确认之后投递
		assertEquals("one", processed.poll(10, TimeUnit.SECONDS));
		assertEquals("第二条", processed.poll(10, TimeUnit.SECONDS));

		assertNull(sender.sendMSG("refused once"));
		assertEquals("refused once", processed.poll(10, TimeUnit.SECONDS));
		// 返回 false 的消息未确认: recover 后再次投递
		sender.channel.basicRecover(true);
		assertEquals("refused once", processed.poll(10, TimeUnit.SECONDS));

		// This body lacks type and msg, so validation fails, and fromName points the answer at the
		// reply queue.
		String body = "{\"ver\":\"1.0\",\"timestamp\":1,\"fromName\":\"mq-test-consumer-reply\"}";
		sender.channel.basicPublish("", "mq-test-consumer", null, body.getBytes(Config.charset));
		String answer = SenderTest.get(reply, "mq-test-consumer-reply");
		assertEquals("协议验证失败", new Gson().fromJson(answer, MqMessage.class).getMsg());
		sender.close();
		reply.close();
	}
}
