package com.draretia.ssrt.responder.outputs;

import com.draretia.ssrt.responder.IResponderOutput;
import com.draretia.ssrt.responder.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Buffers "timestamp:HEX" lines in memory. Nothing reaches disk until writeOutput is called.
 */
public class ResponderTextFileOutput implements IResponderOutput
{
	private String filename;
	private final List<String> output = new ArrayList<>();
	
	public ResponderTextFileOutput(String filename)
	{
		this.filename = filename;
	}
	
	public ResponderTextFileOutput(){
		
	}
	
	@Override
	public void sendResponse(Response response)
	{
		output.add(String.format("%d:%s", response.getTimestamp(), response.getMessageHex()));
	}
	
	public void setFile(String filename)
	{
		this.filename = filename;
	}
	
	public String getFile()
	{
		return this.filename;
	}
	
	/**
	 * Does nothing if no filename is set. Otherwise it overwrites the file with every buffered
	 * line. The buffer is kept, so a second call writes them again.
	 */
	public void writeOutput() throws IOException
	{
		if(filename != null)
		{
			try(PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")))
			{
				for(String line : output)
					out.println(line);
				// PrintWriter keeps write errors to itself, so they are asked for here.
				if(out.checkError())
					throw new IOException("Could not write " + filename);
			} catch (UnsupportedEncodingException ex)
			{
				Logger.getLogger(ResponderTextFileOutput.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	@Override
	public void reset()
	{
		// Clears only the buffer. A file already written is left as it is.
		output.clear();
	}

}
