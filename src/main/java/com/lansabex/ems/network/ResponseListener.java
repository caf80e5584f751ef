package com.lansabex.ems.network;

/**
 * Untyped callback: RequestBroker passes a ResponseEvent, and UpdateApplication passes a status
 * string.
 */
public interface ResponseListener {
	public void receive(Object obj);
}
