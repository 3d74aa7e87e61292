package com.op.opluacore;

import java.io.InputStream;
import java.util.Properties;

/**
 * Protocol name to address, read once from the settings file assets/opaddress.properties (found
 * through the class loader, as the package lays out its assets).
 */
public class OPLuaCoreAddress {
	private static final String SETTINGS = "assets/opaddress.properties";
	private static Properties addresses;

	public static synchronized String opGetAddress(String name) {
		// The file is read on the first call only. A missing or unreadable file leaves the table
		// empty, so every name gives null.
		if (addresses == null) {
			addresses = new Properties();
			try {
				InputStream in = OPLuaCoreAddress.class.getClassLoader().getResourceAsStream(SETTINGS);
				if (in != null) {
					addresses.load(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return addresses.getProperty(name);
	}
}
