package com.espressif.iot.esptouch;

import java.util.List;

/** Stand-in for the outside provisioning library EspTouch (com.espressif.iot.esptouch), written from its callers. */
public interface IEsptouchTask {
	void setEsptouchListener(IEsptouchListener esptouchListener);

	void interrupt();

	List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
