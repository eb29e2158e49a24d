/* Stand-in for the absent licensing layer: the key of a license manager. */
package com.tormevo.sanctuary.client.gateway;

import java.io.File;
import java.util.Objects;

/**
 * Identifies a license manager by its lock type (1 user-locked, other values node-locked) and its
 * info directory, where the manager keeps its store.
 */
public final class SlmKey {
	private final int lockType;
	private final File infoDir;

	/**
	 * @param rootDir a caller's root directory; the callers pass null, and it does not identify a
	 *        manager, so it is not kept
	 */
	public SlmKey(int lockType, File rootDir, File infoDir) {
		this.lockType = lockType;
		this.infoDir = infoDir != null ? infoDir.getAbsoluteFile() : null;
	}

	public int getLockType() {
		return lockType;
	}

	public File getInfoDir() {
		return infoDir;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SlmKey))
			return false;
		SlmKey other = (SlmKey) obj;
		return lockType == other.lockType && Objects.equals(infoDir, other.infoDir);
	}

	public int hashCode() {
		return Objects.hash(Integer.valueOf(lockType), infoDir);
	}
}
