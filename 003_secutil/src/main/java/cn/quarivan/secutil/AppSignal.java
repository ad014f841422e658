package cn.quarivan.secutil;

import sun.misc.Signal;

/**
 * Catches SIGTERM and SIGINT, so that a service loop can stop cleanly.
 */
public class AppSignal {
	/**
	 * Set on the signal thread and read by the service loop.
	 */
	private volatile boolean bSignal = false;

	public AppSignal() {
		Signal.handle(new Signal("TERM"), sig -> bSignal = true);
		Signal.handle(new Signal("INT"), sig -> bSignal = true);
	}

	public boolean hasSignal() {
		return bSignal;
	}
}
