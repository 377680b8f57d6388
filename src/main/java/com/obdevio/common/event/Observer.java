package com.obdevio.common.event;

/**
 * 
 * Basic notification interface. 
 * 
 */
public interface Observer {

	/**
	 * The method to invoke when some event happened.
	 * 
	 * @param event
	 */
	void onEventUIThread(Event event);
	
	
    void onEventAsyncThread(Event event);
}
