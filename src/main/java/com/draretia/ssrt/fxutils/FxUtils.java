package com.draretia.ssrt.fxutils;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.scene.Node;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.GridPane;

/**
 * JavaFX utility helpers like creating spinners etc
 */
public final class FxUtils
{


    /**
     * Holds static helpers only, so no instance is ever created.
     */
    private FxUtils()
    {
    }


    /**
     * Create double spinner.
     *
     * Creates the spinner and sets a converter bound to its value property.
     * The created spinner increments the value by zero when losing the focus so that the edited text is committed.
     *
     * @param min min value
     * @param max max value
     * @param editable true if the value can be edited
     *
     * @return created spinner
     */
    public static Spinner<Double> createDoubleSpinner(double min, double max, boolean editable)
    {
        // The two-argument factory starts at min, so a new spinner shows min until a value is set.
        Spinner<Double> spinner = new Spinner<>(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max));
        spinner.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue) spinner.increment(0);
        });
        // The converter reads its fallback value from this factory's value property. If the value
        // factory is replaced later, set a new converter too, or bad input falls back to the old
        // factory's value.
        spinner.getValueFactory().setConverter(new DoubleStringConverter(DoubleProperty.doubleProperty(spinner.getValueFactory().valueProperty()), spinner.getEditor()));
        spinner.setEditable(editable);
        return spinner;
    }


    /**
     * Create integer spinner.
     *
     * Creates the spinner and sets a converter bound to its value property.
     * The created spinner increments the value by zero when losing the focus so that the edited text is committed.
     *
     * @param min min value
     * @param max max value
     * @param editable true if the value can be edited
     *
     * @return created spinner
     */
    public static Spinner<Integer> createIntegerSpinner(int min, int max, boolean editable)
    {
        Spinner<Integer> spinner = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max));
        spinner.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue) spinner.increment(0);
        });
        spinner.getValueFactory().setConverter(new IntegerStringConverter(IntegerProperty.integerProperty(spinner.getValueFactory().valueProperty()), spinner.getEditor()));
        spinner.setEditable(editable);
        return spinner;
    }

    /**
     * Initialize spinner.
     *
     * Sets the value factory and a converter bound to its value property, e.g. for spinners loaded through FXML.
     * The spinner increments the value by zero when losing the focus so that the edited text is committed.
     *
     * @param spinner Spinner to initialize
     * @param min min value
     * @param max max value
     * @param editable true if the value can be edited
     *
     */
    public static void initSpinner(Spinner<Double> spinner, double min, double max, boolean editable)
    {
        // This replaces any value factory given in FXML, so the initial value and step set there
        // are lost and the value starts at min.
        spinner.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max));
        // Each call adds another focus listener, so calling this twice on one spinner commits
        // twice on focus loss.
        spinner.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue) spinner.increment(0);
        });
        spinner.getValueFactory().setConverter(new DoubleStringConverter(DoubleProperty.doubleProperty(spinner.getValueFactory().valueProperty()), spinner.getEditor()));
        spinner.setEditable(editable);
    }

    /**
     * Initialize spinner.
     *
     * Sets the value factory and a converter bound to its value property, e.g. for spinners loaded through FXML.
     * The spinner increments the value by zero when losing the focus so that the edited text is committed.
     *
     * @param spinner Spinner to initialize
     * @param min min value
     * @param max max value
     * @param editable true if the value can be edited
     *
     */
    public static void initSpinner(Spinner<Integer> spinner, int min, int max, boolean editable)
    {
        spinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max));
        spinner.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue) spinner.increment(0);
        });
        spinner.getValueFactory().setConverter(new IntegerStringConverter(IntegerProperty.integerProperty(spinner.getValueFactory().valueProperty()), spinner.getEditor()));
        spinner.setEditable(editable);
    }

    /**
     * Initialize spinner.
     *
     * Sets the value factory and a converter bound to its value property, e.g. for spinners loaded through FXML.
     * The spinner increments the value by zero when losing the focus so that the edited text is committed.
     *
     * @param spinner Spinner to initialize
     * @param min min value
     * @param max max value
     * @param editable true if the value can be edited
     *
     */
    public static void initSpinner(Spinner<Long> spinner, long min, long max, boolean editable)
    {
        // LongSpinnerValueFactory is this package's class; JavaFX offers only integer and double
        // numeric factories.
        spinner.setValueFactory(new LongSpinnerValueFactory(min, max));
        spinner.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (!newValue) spinner.increment(0);
        });
        spinner.getValueFactory().setConverter(new LongStringConverter(LongProperty.longProperty(spinner.getValueFactory().valueProperty()), spinner.getEditor()));
        spinner.setEditable(editable);
    }

    /**
     * Add nodes to a row in {@link GridPane} container.
     *
     * Caller has to ensure that the row number is free in the given container, no checking is being done here.
     *
     * @param container Container to add nodes to
     * @param row Row number
     * @param nodes Nodes to add
     */
    public static void addGridPaneRow(GridPane container, int row, Node... nodes)
    {
        // Node i goes to column i of the given row, so three nodes on row 2 fill cells (0,2),
        // (1,2) and (2,2). With no nodes, nothing is added.
        for (int i = 0; i < nodes.length; i++)
        {
            container.add(nodes[i], i, row);
        }
    }


}
