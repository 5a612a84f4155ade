/*
 * Records nanoTime at construction so that elapsed can report whole milliseconds since then.
 */
package com.ibm.cf.common.util;

/**
 * Measures the time since it was made, for timing logs.
 */
public class Timer {

	private final String name;
	private final long start = System.nanoTime();

	public Timer(String name) {
		this.name = name;
	}

	/** The name and the milliseconds passed since the timer was made. */
	public String elapsed() {
		// Integer division truncates: 1999999 ns shows as 1 ms.
		return name + " elapsed " + ((System.nanoTime() - start) / 1000000L) + " ms";
	}
}
