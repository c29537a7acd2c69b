package com.draretia.ssrt.fxutils;

import javafx.event.Event;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

/**
 * Table cell edited in a text field. The edit is committed on Enter and when the field loses
 * focus; Escape cancels it.
 *
 * @param <S> table item type
 * @param <T> column value type
 */
public class EditCell<S, T> extends TableCell<S, T>
{
	private final TextField textField = new TextField();
	private final StringConverter<T> converter;
	/**
	 * True from the start of an edit until it is committed or escaped; the table may end the
	 * edit before the text field loses focus.
	 */
	private boolean editPending = false;

	public EditCell(StringConverter<T> converter)
	{
		this.converter = converter;

		itemProperty().addListener((observable, oldValue, newValue) -> setText(newValue == null ? null : converter.toString(newValue)));
		setGraphic(textField);
		setContentDisplay(ContentDisplay.TEXT_ONLY);

		textField.setOnAction(event -> commitEdit(converter.fromString(textField.getText())));
		textField.focusedProperty().addListener((observable, oldValue, newValue) ->
		{
			if (!newValue && editPending)
			{
				commitEdit(converter.fromString(textField.getText()));
			}
		});
		textField.addEventFilter(KeyEvent.KEY_PRESSED, event ->
		{
			if (event.getCode() == KeyCode.ESCAPE)
			{
				editPending = false;
				cancelEdit();
				event.consume();
			}
		});
	}

	public static <S> EditCell<S, String> createStringEditCell()
	{
		return new EditCell<>(new DefaultStringConverter());
	}

	@Override
	public void startEdit()
	{
		super.startEdit();
		if (isEditing())
		{
			editPending = true;
			textField.setText(converter.toString(getItem()));
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			textField.requestFocus();
			textField.selectAll();
		}
	}

	@Override
	public void cancelEdit()
	{
		super.cancelEdit();
		setContentDisplay(ContentDisplay.TEXT_ONLY);
	}

	@Override
	public void commitEdit(T item)
	{
		editPending = false;
		// When focus moved away the table has already ended the edit, and TableCell fires the
		// commit event only while editing, so it is fired here.
		if (isEditing())
		{
			super.commitEdit(item);
		}
		else if (getTableView() != null)
		{
			TableView<S> table = getTableView();
			TableColumn<S, T> column = getTableColumn();
			Event.fireEvent(column, new TableColumn.CellEditEvent<>(table,
					new TablePosition<>(table, getIndex(), column), TableColumn.editCommitEvent(), item));
		}
		setContentDisplay(ContentDisplay.TEXT_ONLY);
	}
}
