package app.ui;

/**
 * Listener for SliderRow events.
 */
public interface SliderRowListener {

    /**
     * Called when the slider thumb is let go, with the slider's value.
     *
     * @param item  the SliderRow that raised the event
     * @param value the reported value
     */
    public void onSliderReleased(SliderRow item, float value);

    /**
     * Called on each move of the dragged slider thumb, with the slider's value.
     *
     * @param item  the SliderRow that raised the event
     * @param value the reported value
     */
    public void onSliderMoved(SliderRow item, float value);

    /**
     * Called when the value label is tapped.
     *
     * @param item the SliderRow that raised the event
     */
    public void onValueLabelClicked(SliderRow item);

    /**
     * Called when a press lands on the slider thumb.
     *
     * @param item the SliderRow that raised the event
     */
    public void onSliderPressed(SliderRow item);
}
