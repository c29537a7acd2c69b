package com.draretia.ssrt.fxutils;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory that shows the row number, counted from 1, whatever the column's value.
 *
 * @param <S> table item type
 * @param <T> column value type
 */
public class RowNumbersCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>>
{
	@Override
	public TableCell<S, T> call(TableColumn<S, T> column)
	{
		return new TableCell<S, T>()
		{
			@Override
			protected void updateItem(T item, boolean empty)
			{
				super.updateItem(item, empty);
				setText(empty || getTableRow() == null || getTableRow().getItem() == null ? null : Integer.toString(getIndex() + 1));
			}
		};
	}
}
