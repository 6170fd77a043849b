/*
 * Checks VersionTools. checkVer accepts an envelope only when the version is known and type,
 * timestamp, ver and msg are all present. pkgSync must carry the very body instance it was given.
 */
package com.mq.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mq.model.sync.Msg;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class VersionToolsTest {

	/**
	 * Builds a valid 1.0 envelope as JSON and then overrides one key. A null value drops the key,
	 * since Gson omits nulls by default.
	 */
	private static String message(String key, Object value) {
		Map<String, Object> message = new HashMap<>();
		message.put("type", "MSG");
		message.put("timestamp", 1L);
		message.put("fromName", "mq-test");
		message.put("ver", "1.0");
		message.put("msg", "x");
		message.put(key, value);
		return new Gson().toJson(message);
	}

	@Test
	public void checkVerNeedsAKnownVersionAndEveryField() {
		// Baseline: the unchanged valid envelope.
		assertTrue(VersionTools.checkVer(message("msg", "x")));
		assertFalse(VersionTools.checkVer(message("ver", "9.9")));
		// 无 ver 时按最新版本校验, 而 1.0 要求 ver
		assertFalse(VersionTools.checkVer(message("ver", null)));
		assertFalse(VersionTools.checkVer(message("type", null)));
		assertFalse(VersionTools.checkVer(message("timestamp", null)));
		assertFalse(VersionTools.checkVer(message("msg", null)));
	}

	@Test
	public void pkgSyncCarriesTheGivenMsg() {
		Msg msg = new Msg();
		assertSame(msg, VersionTools.pkgSync(msg).getMsg());
	}
}
