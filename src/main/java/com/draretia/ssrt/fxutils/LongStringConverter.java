/*
 * Turns spinner editor text into a Long. When the text is null, blank after trimming or
 * unparsable, it keeps the bound current value and rewrites the editor with it, so rejected input
 * never changes the spinner.
 */
package com.draretia.ssrt.fxutils;

import javafx.beans.property.LongProperty;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Converter between String and Long.
 */
public class LongStringConverter extends StringConverter<Long>
{
	private final LongProperty currentValue;
	private final TextField editor;

	public LongStringConverter(LongProperty currentValue, TextField editor)
	{
		this.currentValue = currentValue;
		this.editor = editor;
	}

	@Override
	public Long fromString(String value)
	{
		if (value == null)
		{
			editor.setText(toString(currentValue.getValue()));
			return currentValue.getValue();
		}

		value = value.trim();

		if (value.length() < 1)
		{
			editor.setText(toString(currentValue.getValue()));
			return currentValue.getValue();
		}

		try
		{
			// "5.0" or text beyond the long range throws and falls back to the current value.
			return Long.valueOf(value);
		}
		catch (NumberFormatException ex)
		{
			editor.setText(toString(currentValue.getValue()));
			return currentValue.getValue();
		}
	}

	@Override
	public String toString(Long value)
	{
		if (value == null)
		{
			return "";
		}
		return Long.toString(value);
	}

}
