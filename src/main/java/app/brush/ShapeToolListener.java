/*
 * Callbacks a pattern picker raises: a cell or selection id was chosen, or its action button was
 * pressed.
 */
package app.brush;

public interface ShapeToolListener {


    void onPatternSelected(PatternPickerView pickerView, int selectionId);



    void onCloseRequested();
}
