/*
 * Shows ControlsFX validation messages as a tooltip on the control, with a style class chosen by
 * severity, and adds nothing for required fields. Applying a decoration swaps in the validation
 * tooltip and keeps the control's previous tooltip, which removal restores.
 */
package com.draretia.ssrt.fxutils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

import org.controlsfx.control.decoration.Decoration;
import org.controlsfx.validation.Severity;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.decoration.AbstractValidationDecoration;

/**
 * Custom validation decoration which decorates the control with a tooltip.
 */
public class TooltipValidationDecoration extends AbstractValidationDecoration
{
	private final String TOOLTIP_ERROR_CLASS = "tooltip-error";
	private final String TOOLTIP_WARNING_CLASS = "tooltip-warning";

	@Override
	protected Collection<Decoration> createValidationDecorations(ValidationMessage message)
	{
		// Only ERROR gets the error class; every other severity gets the warning class.
		return Arrays.asList(new TooltipDecoration(message.getText(), Severity.ERROR == message.getSeverity() ? TOOLTIP_ERROR_CLASS : TOOLTIP_WARNING_CLASS));
	}

	@Override
	protected Collection<Decoration> createRequiredDecorations(Control target)
	{
		return Collections.emptyList();
	}


	public static class TooltipDecoration extends Decoration
	{
		private final Tooltip validationTooltip;
		/**
		 * Reassigned on each apply, so removal restores whatever tooltip was last replaced.
		 */
		private Tooltip originalTooltip;

		public TooltipDecoration(String msg, String styleClass)
		{
			this.validationTooltip = new Tooltip(msg);
			this.validationTooltip.getStyleClass().add(styleClass);
		}


		@Override
		public Node applyDecoration(Node target)
		{
			// Throws ClassCastException if the target is not a Control.
			Control c = (Control) target;

			originalTooltip = c.getTooltip();
			c.setTooltip(validationTooltip);

			// No decoration node is added; the only effect is the tooltip change.
			return null;
		}

		@Override
		public void removeDecoration(Node target)
		{
			Control c = (Control) target;

			c.setTooltip(originalTooltip);
		}
	}
}
