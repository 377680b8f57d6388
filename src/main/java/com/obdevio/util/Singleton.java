package com.obdevio.util;

/** A lazily made single instance: the first get(param) calls create(param), later calls return that instance. */
public abstract class Singleton<T, P> {

	/**
	 * volatile lets the unsynchronized first check see a fully built instance. Later params are
	 * ignored.
	 */
	private volatile T instance;

	protected abstract T create(P param);

	public final T get(P param) {
		if (instance == null) {
			synchronized (this) {
				if (instance == null) {
					instance = create(param);
				}
			}
		}
		return instance;
	}
}
