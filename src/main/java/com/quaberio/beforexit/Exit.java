/*
 * Declares one callback, nativeExit, which every implementing class must supply.
 */
package com.quaberio.beforexit;

public interface Exit {
	public void nativeExit();
}
