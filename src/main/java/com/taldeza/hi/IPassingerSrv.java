/*
 * Contract: start, stop, query running state, and set an info id.
 */
package com.taldeza.hi;

public interface IPassingerSrv {
	public void stop();

	public void start();

	public boolean isStarted();

	public void setInfoId(String infoId);
}
