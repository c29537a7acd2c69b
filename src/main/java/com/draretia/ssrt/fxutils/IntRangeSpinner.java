/*
 * Two editable integer spinners sit in a row between three text labels, letting the user pick a
 * low and a high bound inside a fixed min to max range. Each spinner's value factory holds its
 * value, and lowValue and highValue are IntegerProperty views over those factories. Each factory's
 * limit is bound to the other spinner's value, so low never exceeds high, and optional snapping
 * rounds later changes to the step.
 */
package com.draretia.ssrt.fxutils;

import com.draretia.ssrt.utils.Utils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;

/**
 * Control for setting range of integers by the two spinners.
 */
public final class IntRangeSpinner extends HBox
{

	private final int min;
	private final int max;

	/**
	 * Created empty; their value factories are assigned in the constructor.
	 */
	private final Spinner<Integer> spinnerLowValue = new Spinner<>();
	private final Spinner<Integer> spinnerHighValue = new Spinner<>();

	/**
	 * The factories hold the actual values; the getters and setters below read and write them
	 * directly.
	 */
	private final SpinnerValueFactory.IntegerSpinnerValueFactory lowValueFactory;
	private final SpinnerValueFactory.IntegerSpinnerValueFactory highValueFactory;

	private final StringProperty prefixText = new SimpleStringProperty("");
	private final StringProperty middleText = new SimpleStringProperty("");
	private final StringProperty suffixText = new SimpleStringProperty("");

	/**
	 * Bidirectional IntegerProperty views of the factories' Integer value properties, created in
	 * the constructor.
	 */
	private final IntegerProperty highValue;
	private final IntegerProperty lowValue;

	private final BooleanProperty snapToStep = new SimpleBooleanProperty(false);


	/**
	 * Throws IllegalArgumentException when min is greater than max; step is both the spinner
	 * increment and the snapping grid.
	 */
	public IntRangeSpinner(int min, int max, int lowValue, int highValue, int step)
	{
		if (min > max)
		{
			throw new IllegalArgumentException("max must be greater than or equal to min");
		}

		this.min = min;
		this.max = max;

		// Both start values go through Utils.ensureRange against min and max before they reach the
		// factories.
		lowValue = Utils.ensureRange(lowValue, min, max);
		highValue = Utils.ensureRange(highValue, min, max);

		// ensures that low value is not greater than high value
		highValue = highValue < lowValue ? lowValue : highValue;


		// Both factories start with the full min to max range; the bindings below then tighten
		// each one's limit.
		lowValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, lowValue, step);
		highValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, highValue, step);
		spinnerLowValue.setValueFactory(lowValueFactory);
		spinnerHighValue.setValueFactory(highValueFactory);
		spinnerLowValue.setEditable(true);
		spinnerHighValue.setEditable(true);

		// Increment value by zero when losing the focus to commit the edited text
		spinnerLowValue.focusedProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue) spinnerLowValue.increment(0);
		});

		spinnerHighValue.focusedProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue) spinnerHighValue.increment(0);
		});

		// These views must exist before the bindings and converters below, because
		// lowValueProperty() and highValueProperty() return these fields and would return null
		// earlier.
		this.lowValue = IntegerProperty.integerProperty(lowValueFactory.valueProperty());
		this.highValue = IntegerProperty.integerProperty(highValueFactory.valueProperty());
		// With high at 10, typing 15 into the low spinner is clamped to 10 by its factory, and
		// with low at 4 the high spinner cannot go below 4.
		lowValueFactory.maxProperty().bind(highValueProperty());
		highValueFactory.minProperty().bind(lowValueProperty());

		// On empty or unparsable text the converters put the current value back into the editor
		// and keep it.
		lowValueFactory.setConverter(new IntegerStringConverter(lowValueProperty(), spinnerLowValue.getEditor()));
		highValueFactory.setConverter(new IntegerStringConverter(highValueProperty(), spinnerHighValue.getEditor()));

		// Snapping applies only to later changes; turning snapToStep on does not round the current
		// values. Setting the value inside its own listener fires the listener again with the
		// rounded value, and Math.toIntExact throws if the rounded result leaves int range. The
		// rounded value is kept within the factory's limits, so a value at a limit that lies off
		// the step grid is not snapped past it.
		lowValueFactory.valueProperty().addListener((observable, oldValue, newValue) ->
		{
			if (snapToStep.get())
			{
				lowValueFactory.setValue(Utils.ensureRange(Math.toIntExact(Utils.roundTo(newValue.intValue(), step)),
						lowValueFactory.getMin(), lowValueFactory.getMax()));
			}
		});

		highValueFactory.valueProperty().addListener((observable, oldValue, newValue) ->
		{
			if (snapToStep.get())
			{
				highValueFactory.setValue(Utils.ensureRange(Math.toIntExact(Utils.roundTo(newValue.intValue(), step)),
						highValueFactory.getMin(), highValueFactory.getMax()));
			}
		});

		// The labels follow the text properties, so later changes to prefix, middle or suffix text
		// update the display.
		Label lblPrefix = new Label();
		lblPrefix.textProperty().bind(prefixText);

		Label lblMiddle = new Label();
		lblMiddle.textProperty().bind(middleText);

		Label lblSuffix = new Label();
		lblSuffix.textProperty().bind(suffixText);

		setSpacing(5);
		setAlignment(Pos.CENTER_LEFT);
		getChildren().addAll(lblPrefix, spinnerLowValue, lblMiddle, spinnerHighValue, lblSuffix);
	}

	public int getLowValue()
	{
		return lowValueFactory.getValue();
	}

	/**
	 * The factory clamps val between its min and the current high value, and snapping applies if
	 * it is enabled.
	 */
	public void setLowValue(int val)
	{
		lowValueFactory.setValue(val);
	}

	public IntegerProperty lowValueProperty()
	{
		return lowValue;
	}

	public int getHighValue()
	{
		return highValueFactory.getValue();
	}

	public void setHighValue(int val)
	{
		highValueFactory.setValue(val);
	}

	public IntegerProperty highValueProperty()
	{
		return highValue;
	}

	public String getSuffixText()
	{
		return suffixText.get();
	}

	public void setSuffixText(String value)
	{
		suffixText.set(value);
	}

	public StringProperty suffixTextProperty()
	{
		return suffixText;
	}

	public String getMiddleText()
	{
		return middleText.get();
	}

	public void setMiddleText(String value)
	{
		middleText.set(value);
	}

	public StringProperty middleTextProperty()
	{
		return middleText;
	}

	public String getPrefixText()
	{
		return prefixText.get();
	}

	public void setPrefixText(String value)
	{
		prefixText.set(value);
	}

	public StringProperty prefixTextProperty()
	{
		return prefixText;
	}

	public boolean isSnapToStep()
	{
		return snapToStep.get();
	}

	public void setSnapToStep(boolean value)
	{
		snapToStep.set(value);
	}

	public BooleanProperty snapToStepProperty()
	{
		return snapToStep;
	}

	/**
	 * Sets the same preferred width on both spinners; the labels keep their own size.
	 */
	public void setPrefSpinnerWidth(double prefWidth)
	{
		spinnerLowValue.setPrefWidth(prefWidth);
		spinnerHighValue.setPrefWidth(prefWidth);
	}
}
