/*
 * Resolves the directory of this class's code source: the jar's parent folder, or the folder
 * itself when running from classes.
 */
package com.mq.util;

import java.io.File;

public class JarUtil {

	/**
	 * 获取jar包所在路径; 从classes目录运行时为该目录
	 */
	public static String getJarDir() throws Exception {
		File file = new File(JarUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return file.isFile() ? file.getParent() : file.getPath();
	}
}
