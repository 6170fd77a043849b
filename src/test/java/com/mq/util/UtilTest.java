/*
 * Checks PropertiesUtil and FileNameSelector. The client's platformkey must be one of the server's
 * comma-separated clientnames. The selector, applied to a temporary folder, keeps only a.txt.
 */
package com.mq.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void propertiesUtilReadsClientAndServerConfig() throws Exception {
		String platformkey = PropertiesUtil.getClientPro("platformkey");
		assertTrue(Arrays.asList(PropertiesUtil.getServerPro("clientnames").split(",")).contains(platformkey));
	}

	@Test
	public void fileNameSelectorKeepsOnlyTheExtension() throws Exception {
		folder.newFile("a.txt");
		folder.newFile("b.log");
		// "ctxt" ends in txt but has no dot, so only a.txt passes.
		folder.newFile("ctxt");
		assertArrayEquals(new String[] { "a.txt" }, folder.getRoot().list(new FileNameSelector("txt")));
	}
}
