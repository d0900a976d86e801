/*
 * Management interface for a failure detector: dump inter-arrival times, read or set the phi
 * conviction threshold, and report endpoint states.
 */
package com.ixtavan.tianxiao.sal.dis.task.gossip.gms;

import java.net.UnknownHostException;
import java.util.Map;

public interface FailureDetectorMBean {
	public void dumpInterArrivalTimes();

	public void setPhiConvictThreshold(int phi);

	public int getPhiConvictThreshold();

	public String getAllEndpointStates();

	public String getEndpointState(String address) throws UnknownHostException;

	public Map<String, String> getSimpleStates();
}
