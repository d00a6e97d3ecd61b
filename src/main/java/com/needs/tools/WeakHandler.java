/*
 * Lets subclasses handle messages while reaching their owner only through a weak reference, so the
 * result of getOwner must be checked for null.
 */
package com.needs.tools;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep it alive.
 */
public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	/** null once the owner is gone */
	public T getOwner() {
		return owner.get();
	}
}
