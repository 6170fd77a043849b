/*
 * Keeps two lazily loaded, shared static Properties sets: client settings from
 * client-config.properties in the jar's directory, and server settings from the file named by the
 * client key valid-clients-path. Loading the server set always reloads the client set first. Each
 * getter loads its set on first use while it is null. Each clear method empties and drops its set,
 * so the next getter reads it from disk again. I/O failures are printed rather than thrown,
 * leaving a set empty or partly filled.
 */
package com.mq.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	private static Properties clientProps;
	private static Properties serverProps;
	
	public PropertiesUtil(){
		try {
			initClient();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			initServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initClient() throws Exception {
		try {
			if (clientProps == null) {
				clientProps = new Properties();
			}
			String path=JarUtil.getJarDir();//获取jar包所在路径	
			File f = new File(path+File.separator+"client-config.properties");
			InputStream in=new FileInputStream(f);
			// Loading into an existing instance keeps earlier keys and overwrites matching ones,
			// so repeated loads merge rather than replace.
			clientProps.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Properties getClientProps() throws Exception {
		if (clientProps == null) {
			initClient();
		}
		return clientProps;
	}

	public static String getClientPro(String key) throws Exception {
		if (clientProps == null) {
			initClient();
		}
		return clientProps.getProperty(key);
	}

	public static void clearClient() {
		clientProps.clear();
		clientProps = null;
	}

	private static void initServer() {
		try {
			initClient();
			if (serverProps == null) {
				serverProps = new Properties();
			}
			File f=new File(clientProps.getProperty("valid-clients-path"));
			InputStream in=new FileInputStream(f);
			serverProps.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Properties getServerProps() throws Exception {
		if (serverProps == null) {
			initServer();
		}
		return serverProps;
	}

	public static String getServerPro(String key) throws Exception {
		if (serverProps == null) {
			initServer();
		}
		return serverProps.getProperty(key);
	}

	public static void clearServer() {
		serverProps.clear();
		serverProps = null;
	}

	public static void main(String[] args) throws Exception {
		System.out.println(PropertiesUtil.getClientPro("mqservers"));
	}
}
