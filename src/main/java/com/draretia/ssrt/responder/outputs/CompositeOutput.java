package com.draretia.ssrt.responder.outputs;

import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Response;

public class CompositeOutput implements IResponderOutput
{
	private final IResponderOutput[] outputs;
	
	/**
	 * Keeps the given array. Outputs are called in order, and an exception in one stops the rest.
	 */
	public CompositeOutput(IResponderOutput... outputs)
	{
		this.outputs = outputs;
	}

	@Override
	public void sendResponse(Response response)
	{
		for(IResponderOutput output : outputs)
			output.sendResponse(response);
	}

	@Override
	public void reset()
	{
		for(IResponderOutput output : outputs)
			output.reset();
	}
}
