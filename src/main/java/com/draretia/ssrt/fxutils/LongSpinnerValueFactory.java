package com.draretia.ssrt.fxutils;

import javafx.scene.control.SpinnerValueFactory;

/**
 * Spinner value factory for long values between min and max (both included), starting at min.
 */
public class LongSpinnerValueFactory extends SpinnerValueFactory<Long>
{
	private final long min;
	private final long max;
	private long amountToStepBy = 1L;

	public LongSpinnerValueFactory(long min, long max)
	{
		this.min = min;
		this.max = max;
		// Values set from outside are kept within the bounds too.
		valueProperty().addListener((observable, oldValue, newValue) ->
		{
			if (newValue != null && (newValue < min || newValue > max))
			{
				setValue(Math.min(Math.max(newValue, min), max));
			}
		});
		setValue(min);
	}

	public void setAmountToStepBy(long amount)
	{
		this.amountToStepBy = amount;
	}

	@Override
	public void decrement(int steps)
	{
		step(-steps);
	}

	@Override
	public void increment(int steps)
	{
		step(steps);
	}

	/**
	 * Stops at the bounds instead of overflowing.
	 */
	private void step(long steps)
	{
		long current = getValue() == null ? min : getValue();
		double target = (double) current + (double) steps * amountToStepBy;
		setValue(target >= max ? max : target <= min ? min : current + steps * amountToStepBy);
	}
}
