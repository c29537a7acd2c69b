package com.draretia.ssrt.responder.outputs;

import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Response;

public class ResponderConsoleOutput implements IResponderOutput
{
	@Override
	public void sendResponse(Response response)
	{
		// Timestamp left-aligned in 12 columns, then the hex frame. Nothing is buffered, so reset
		// has nothing to do.
		System.out.printf("%-12d %s\n", response.getTimestamp(), response.getMessageHex());
	}

	@Override
	public void reset()
	{
	}
}
