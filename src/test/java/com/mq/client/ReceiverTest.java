/*
 * Runs one MqReceiver on its own thread for the whole class, consuming the platformkey queue. An
 * MqSender feeds it by publishing to the same queue. The process callback pushes each message into
 * the shared processed queue, which tests read with a 10-second timeout, and it refuses the first
 * "refused once". Because the receiver and the processed queue are shared by all tests, each test
 * reads back the messages it causes. The tests cover ordered text delivery, sync body fields, the
 * error reply to an invalid envelope, going on after a non-JSON body, and redelivery of a refused
 * message.
 */
package com.mq.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mq.example.SendExample;
import com.mq.model.MqMessage;
import com.rabbitmq.client.Connection;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 接收方: 一个运行中的 MqReceiver 消费 platformkey 队列
 */
public class ReceiverTest {

	/**
	 * Filled from the receiver thread and drained by the tests; the blocking queue allows the
	 * timed poll.
	 */
	private static final BlockingQueue<Object> processed = new LinkedBlockingQueue<>();
	/**
	 * Set on the first "refused once", so any later delivery of it is accepted.
	 */
	private static final AtomicBoolean refused = new AtomicBoolean();
	private static MqReceiver receiver;
	private static MqSender sender;
	/**
	 * 重新消费前的连接: 其上仍有一条未确认的消息
	 */
	private static Connection cancelledConnection;

	@BeforeClass
	public static void startReceiver() throws Exception {
		// 处理方第一次收到 "refused once" 时返回 false
		receiver = new MqReceiver(msg -> processed.add(msg)
				&& !("refused once".equals(msg) && refused.compareAndSet(false, true)));
		// Clears leftovers from earlier runs so the first poll sees only this class's messages.
		receiver.channel.queuePurge(receiver.queue);
		new Thread(receiver).start();
		sender = new MqSender();
	}

	@AfterClass
	public static void stopReceiver() throws Exception {
		// Closing the older connection returns its unacked message to the queue, and the purge
		// then removes it from the queue.
		receiver.close();
		if (cancelledConnection != null) {
			cancelledConnection.close();
			sender.channel.queuePurge(sender.queue);
		}
		sender.close();
	}

	private static Object nextProcessed() throws InterruptedException {
		return processed.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void textMessagesAreProcessedAndAcked() throws Exception {
		assertNull(sender.sendMSG("first"));
		assertNull(sender.sendMSG("第二条"));
		// 预取为1: 第二条只在第一条确认之后投递
		assertEquals("first", nextProcessed());
		assertEquals("第二条", nextProcessed());
	}

	@Test
	public void syncMessageArrivesWithItsFields() throws Exception {
		assertNull(sender.sendSYNC(new SendExample.Order()));
		// The body arrives as a map built from the Order fields; its int amount 2 comes back as
		// the double 2.0.
		Map<?, ?> msg = (Map<?, ?>) nextProcessed();
		assertEquals("A-1001", msg.get("orderNo"));
		assertEquals(2.0, msg.get("amount"));
	}

	@Test
	public void invalidMessageIsAnsweredOnSenderQueue() throws Exception {
		MqSender reply = SenderTest.senderToEmptyQueue("mq-test-reply");
		// No type field, so the check fails and the answer, which quotes the raw body, goes to the
		// fromName queue.
		String body = "{\"ver\":\"1.0\",\"timestamp\":1,\"fromName\":\"mq-test-reply\",\"msg\":\"no type\"}";
		sender.channel.basicPublish("", sender.queue, null, body.getBytes(Config.charset));
		MqMessage message = new Gson().fromJson(SenderTest.get(reply, "mq-test-reply"), MqMessage.class);
		assertEquals("协议验证失败, " + body, message.getMsg());
		reply.close();
		// A later valid message still being processed shows the receiver kept consuming.
		assertNull(sender.sendMSG("after"));
		assertEquals("after", nextProcessed());
	}

	@Test
	public void bodyThatIsNotJsonDoesNotStopTheReceiver() throws Exception {
		// Keeps the current connection, which still holds the non-JSON delivery unacked once the
		// receiver consumes again on a new one; stopReceiver closes it.
		cancelledConnection = receiver.connection;
		sender.channel.basicPublish("", sender.queue, null, "not json".getBytes(Config.charset));
		assertNull(sender.sendMSG("valid"));
		assertEquals("valid", nextProcessed());
	}

	@Test
	public void messageTheProcessRefusesIsNotAcked() throws Exception {
		Connection refusing = receiver.connection;
		assertNull(sender.sendMSG("refused once"));
		assertEquals("refused once", nextProcessed());
		// 拒绝后重新消费: 下一条在新连接上处理
		assertNull(sender.sendMSG("next"));
		assertEquals("next", nextProcessed());
		// 原连接关闭后, 其上未确认的消息再次投递
		refusing.close();
		assertEquals("refused once", nextProcessed());
	}
}
