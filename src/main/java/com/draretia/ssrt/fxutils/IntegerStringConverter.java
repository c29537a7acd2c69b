/*
 * Turns spinner editor text into an Integer. When the text is null, blank after trimming or
 * unparsable, it returns the bound current value and writes that value back into the editor, so
 * the rejected text disappears.
 */
package com.draretia.ssrt.fxutils;

import javafx.beans.property.IntegerProperty;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Converter between String and Integer.
 */
public class IntegerStringConverter extends StringConverter<Integer>
{
	private final IntegerProperty currentValue;
	private final TextField editor;

	public IntegerStringConverter(IntegerProperty currentValue, TextField editor)
	{
		this.currentValue = currentValue;
		this.editor = editor;
	}

	@Override
	public Integer fromString(String value)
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
			// "+5" gives 5, while "5.0" or "3000000000" throws and falls back to the current
			// value.
			return Integer.valueOf(value);
		}
		catch (NumberFormatException ex)
		{
			editor.setText(toString(currentValue.getValue()));
			return currentValue.getValue();
		}
	}

	@Override
	public String toString(Integer value)
	{
		if (value == null)
		{
			return "";
		}
		return Integer.toString(value);
	}

}
