/*
 * Enumerates mail providers with fixed int codes, and maps a code back to its constant through a
 * table filled once when the enum class loads.
 */
package com.welsavik.common.model;

import java.io.Serializable;
import java.util.HashMap;

public enum MailProvider implements Serializable {
	NO_PROVIDER(0),
	GOOGLE(1),
	YAHOO(2),
	OUTLOOK(3),
	AOL(4),
	MOBILEME(5),
	ICLOUD(6),
	COMCAST(7),
	COX(8),
	VERIZON(9),
	YAHOO_IMAP(10);

	private static HashMap<Integer, MailProvider> intToTypeMap = new HashMap<Integer, MailProvider>();
	static {
		for (MailProvider type : MailProvider.values()) {
			intToTypeMap.put(type.value, type);
		}
	}

	/**
	 * Returns null for any code outside 0 to 10.
	 */
	public static MailProvider fromInt(int i) {
		MailProvider type = intToTypeMap.get(i);

		return type;
	}

	private int value = 0;
	private MailProvider(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
