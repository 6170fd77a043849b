package com.mq.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * Class Name: MqConsumer 
 * Description:  MQ 消息消费者
 *
 */
public class MqConsumer implements Consumer {

	/**
	 * Must be assigned before the first delivery; the constructor leaves it null.
	 */
	public ServiceProcess process;
	protected static final Gson gson = new Gson();
	private Channel channel;

	public MqConsumer(Channel channel) {
		this.channel = channel;
	}

	//Method invoked when a basic.cancel is received.
	@Override
	public void handleCancel(String consumerTag) throws IOException {
		System.out.println("002");
	}

	//Method invoked when the consumer tag is cancelled.
	@Override
	public void handleCancelOk(String consumerTag) {
		System.out.println("002");
	}

	//Method invoked when the recover-ok method has been received.
	@Override
	public void handleRecoverOk(String consumerTag) {

	}

	//Method invoked when the consumer is registered.
	@Override
	public void handleConsumeOk(String consumerTag) {
		System.out.println("001");
	}

	//This is invoked when a basic.deliver method is received.
	@Override
	public void handleDelivery(String consumerTag, Envelope envelope,
			AMQP.BasicProperties properties, byte[] body) throws IOException {
		// 接收到新的消息
        String messageBody = new String(body, Config.charset);

        // 判断消息体格式是否正确
        if(checkProtocol(messageBody)) {
    		// The ack comes only after process returns true; if process throws or returns false,
    		// the message stays unacked until the channel closes.
    		if (process.process(getMsg(messageBody))) {
    			// 确认已经接收到消息
    			channel.basicAck(envelope.getDeliveryTag(), false);
    		}
        } else {
			// 发送反馈消息给指定客户端
        	try {
        		// Invalid messages are never acked; the reply goes to the queue named by the
        		// sender's fromName, and any parse or send failure is only printed.
        		MqSender mqSender = new MqSender(getSenderName(messageBody));
        		mqSender.sendMSG("协议验证失败");
        		mqSender.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	//Invoked when the channel or connection that the consumer is attached to has been shut down.
	@Override
	public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
		// Reads the connection or channel and the reason but acts on none of them; a shutdown does
		// not trigger a reconnect here.
		if (sig.isHardError()) {
            Connection conn = (Connection)sig.getReference();
            if (!sig.isInitiatedByApplication()) {
                sig.getReason();
            }
        } else {
            Channel ch = (Channel)sig.getReference();
        }
	}
	
	/**
	 * 检查收到的消息体是否符合协议
	 * @param messageBody
	 * @return
	 */
	private static boolean checkProtocol(String messageBody) {
		return VersionTools.checkVer(messageBody);
	}
	
	/**
	 * 收到消息后解包的消息主干
	 * @param messageBody
	 * @return
	 */
	protected static String getMsg(String messageBody) {
		return VersionTools.getMsg(messageBody);
	}
	
	/**
	 * 获取发送方名称
	 * @param message
	 * @return
	 */
	protected static String getSenderName(String message) {
		// Throws if a JSON value is not a string, such as a numeric timestamp; a missing fromName
		// gives null.
		HashMap<String, String> protocolMap = gson.fromJson(message, new TypeToken<HashMap<String, String>>() {
		}.getType());
		return protocolMap.get("fromName");
	}
}
