package com.draretia.ssrt.responder;

/**
 * Receives every response produced; reset drops whatever the sink has collected so far.
 */
public interface IResponderOutput
{

	void sendResponse(Response response);

	void reset();
}
