package com.draretia.ssrt.simulation;

public interface ISimulation
{
	/**
	 * Size of one simulation step. Responder delays count down by one per step.
	 */
	public static final long TIME_STEP = 1;

	long getSimulationTime();

	void start();

	void stop();

	void reset();

	boolean isRunning();
}
