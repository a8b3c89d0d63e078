/*
 * Declares three abstract sync steps that subclasses must implement, all returning void.
 */
package com.obbemex.cloud;

public abstract class AbstracSync {
	
	public abstract void applyChanges();
	public abstract void getLastSync();
	public abstract void getChanges();
}
