package com.op.optools;

import java.io.File;

import com.op.oplang.OPFile;

/**
 * Flags kept across runs, one empty file each in the framework's local folder.
 */
public class OPToolsFlag {
	public enum OPFlagType {
		dialogres
	}

	private static File opFlagFile(OPFlagType type) {
		return new File(OPFile.opFileGetLocalDirPath(), "flag_" + type.name());
	}

	public static boolean opFlagExists(OPFlagType type) {
		return opFlagFile(type).exists();
	}

	public static boolean opAddFlag(OPFlagType type) {
		try {
			// createNewFile is false when the file already exists, so an existing flag still
			// counts as added.
			return opFlagFile(type).createNewFile() || opFlagExists(type);
		} catch (Exception e) {
			return false;
		}
	}
}
