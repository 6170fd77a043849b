/*
 * Builds and checks the message envelope: pkg stamps an MqMessage with time, sender key, latest
 * protocol version and a random serial, and checkVer parses incoming JSON and dispatches by its
 * version to a private check method found by name. Failures are printed and turned into null or
 * false rather than thrown.
 */
package com.mq.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mq.model.MqMessage;
import com.mq.model.SYNCMessage;
import com.mq.model.sync.Msg;
import com.mq.util.PropertiesUtil;
import com.mq.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class VersionTools  {
	
	private static final Logger logger = Logger.getLogger(VersionTools.class);
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	
	private static final String emptyDestName = "";
	
	/**
	 * 工具类 打包-用于内部调用
	 * @param mq 待打包的消息
	 * @param msg 消息主干
	 * @return 打包/构建后的消息
	 */
	protected static MqMessage pkg(MqMessage mq, Object msg) {
		try {
			// Stamps every field but type, which the caller sets beforehand; on any exception null
			// is returned instead of mq.
			String ver = getLatestVersion();
			mq.setTimestamp(new Date().getTime());
			mq.setFromName(PropertiesUtil.getClientPro("platformkey"));
			mq.setDestName(emptyDestName);
			mq.setVer(ver);
			// A fresh Random each call gives a serial that can be any long, including a negative
			// one.
			mq.setSeriNo(new Random().nextLong());
			mq.setMsg(msg);
			return mq;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same stamping as pkg, but builds a SYNCMessage holding a Msg.
	 */
	protected static SYNCMessage pkgSync(Msg msg) {
		try {
			String ver = getLatestVersion();
			SYNCMessage sync = new SYNCMessage();
			sync.setTimestamp(new Date().getTime());
			sync.setFromName(PropertiesUtil.getClientPro("platformkey"));
			sync.setDestName(emptyDestName);
			sync.setVer(ver);
			sync.setSeriNo(new Random().nextLong());
			sync.setMsg(msg);
			return sync;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取版本最大值
	 * @return
	 * @throws Exception
	 */
	protected static String getLatestVersion() throws Exception {
		String versions = PropertiesUtil.getServerPro("versions");
		String[] versionArray = versions.split(",");
		// Takes the last listed entry, not the highest: "1.0,1.1" gives "1.1", but "1.1,1.0" gives
		// "1.0".
		return versionArray[versionArray.length-1];
	}
	
	/**
	 * 动态调用相应版本的校验方法
	 * @param message
	 * @return
	 */
	protected static boolean checkVer(String message) {
		boolean result = false;
		try {
			MqMessage mq = gson.fromJson(message, MqMessage.class);
			String ver = mq.getVer();
			if(ver == null) {
				ver = getLatestVersion();
			}
			// Version "1.0" becomes "1_0", so the lookup finds checkVer1_0; a version with no such
			// method throws, is caught, and the message fails the check.
			ver = ver.replace(".", "_");
			Method checkVer = VersionTools.class.getDeclaredMethod("checkVer" + ver, MqMessage.class);
			// Invoked statically with no instance; the target is private, which reflection called
			// from inside this class may still reach.
			result = (Boolean) checkVer.invoke(null, mq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 收到消息后解包的消息主干
	 * @param message 消息 
	 * @return
	 */
	protected static String getMsg(String message) {
		// Reads every top-level field as a string and returns only msg, or null when it is absent.
		HashMap<String, String> protocolMap = gson.fromJson(message, new TypeToken<HashMap<String, String>>() {
		}.getType());
		return protocolMap.get("msg");
	}

	/**
	 * 工具类 打包1.0-用于内部调用
	 * @param protocolMap 消息报文
	 * @return 打包/构建后的消息
	 */
	private static HashMap<String, String> pkg1_0(HashMap<String, String> protocolMap) {
		try {
			// 设置优先级默认值
			if (protocolMap.get("priority") == null) {
				// Priority defaults to "5" only when absent; timestamp, fromName and seriNo are
				// always overwritten.
				protocolMap.put("priority", "5");
			}
			protocolMap.put("timestamp", String.valueOf(new Date().getTime()));
			protocolMap.put("fromName", PropertiesUtil.getClientPro("platformkey"));
			protocolMap.put("seriNo", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return protocolMap;
	}
	
	/**
	 * 校验消息协议1.0
	 * @param mq
	 * @return
	 */
	private static boolean checkVer1_0(MqMessage mq) {
		// A message passes only if ver and type are non-blank and timestamp and msg are both
		// present.
		if(StringUtil.isBlank(mq.getVer())) {
			return false;
		} else if(StringUtil.isBlank(mq.getType())) {
			return false;
		} else if(mq.getTimestamp() == null) {
			return false;
		} else if(mq.getMsg() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 校验协议内容体
	 * @param msg
	 * @return
	 */
	private static boolean checkMsg10(Msg msg) {
		return true;
	}
	
	public static void main(String[] args) {
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("number",1);
		map.put("String","hello,world");
	 
		System.out.println(new Gson().toJson(map));
	}
}
