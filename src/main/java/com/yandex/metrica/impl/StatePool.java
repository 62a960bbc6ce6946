package com.yandex.metrica.impl;

import android.os.SystemClock;

/**
 * Keeps the last state and when it was put; the state is stale once it is older than the
 * freshness window.
 */
class StatePool {
	/**
	 * Compared with elapsedRealtime, which wall-clock changes do not move. Before the first
	 * update, updatedAt is 0, so the pool is stale once a minute has passed since boot.
	 */
	static final long FRESHNESS_WINDOW_MILLIS = 60 * 1000L;
	private Object state;
	private long updatedAt;

	boolean isEmpty() {
        return this.state == null;
    }

	boolean isStale() {
        return SystemClock.elapsedRealtime() - this.updatedAt > FRESHNESS_WINDOW_MILLIS;
    }

	Object get() {
        return this.state;
    }

	void update(final Object state) {
        this.state = state;
        this.updatedAt = SystemClock.elapsedRealtime();
    }
}
