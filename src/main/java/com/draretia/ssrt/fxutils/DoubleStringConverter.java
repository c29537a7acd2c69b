package com.draretia.ssrt.fxutils;

import javafx.beans.property.DoubleProperty;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * StringConverter used to provide double values stored as strings inside an editor text field.
 */
public class DoubleStringConverter extends StringConverter<Double> {

    private final DoubleProperty currentValue;
    private final TextField editor;

    /**
     * Constructor.
     * 
     * @param currentValue Current value property
     * @param editor Target editor (text field)
     */
    public DoubleStringConverter(DoubleProperty currentValue, TextField editor) {
        this.currentValue = currentValue;
        this.editor = editor;
    }
    
    
    @Override
    public String toString(Double value) {
        // A null value shows as empty text.
        if(value == null){
            return "";
        }
        return Double.toString(value);
    }

    @Override
    public Double fromString(String value) {
        
        if(value == null){
            // null strings possibly can be created when editing the box
            editor.setText(toString(currentValue.getValue()));
            return currentValue.getValue();
        }
        
        value = value.trim();
        
        
        if(value.length() < 1){
            // empty string are also possibly created when editing the text, 
            editor.setText(toString(currentValue.getValue()));
            return currentValue.getValue();
        }
        else{
            try{
                // Commas become dots, so "3,5" reads as 3.5, while "1,000" reads as 1.0 and
                // "1,2,3" fails and falls back to the current value.
                return Double.valueOf(value.replaceAll(",", "."));
            }
            catch(NumberFormatException ex){
                // in case of any error, set the text to current value of the spinner
                editor.setText(toString(currentValue.getValue()));
                return currentValue.getValue();
            }
        }
    }
    
}
