/*
 * Times one interval with shared static state: call start, then end, then read the elapsed
 * milliseconds. toDelta returns 0 before the first end.
 */
package com.obbemex.library.helpers.others;

public class Benchmark {

    private static long startTime;

	private static long endTime;

	private static long deltaTime;

	private static final long SECOND = 1000;

	public static void start()
	{
		startTime = System.currentTimeMillis();
	}

	public static void end()
	{
		endTime = System.currentTimeMillis();
		deltaTime = endTime - startTime;
	}

	public static long toDelta()
	{
	    return deltaTime;
	}

	public static String toDeltaString()
	{
		return "Delta Time: " + deltaTime + " miliseconds";
	}
}
