package app.ui;

/**
 * Listener for AnimatedItem events.
 */
public interface ItemAnimationListener {

    /**
     * Called when the slider thumb is let go, with the slider's value.
     *
     * @param item  the AnimatedItem that raised the event
     * @param value the reported value
     */
    public void onSliderReleased(AnimatedItem item, float value);

    /**
     * Called on each move of the dragged slider thumb, with the slider's value.
     *
     * @param item  the AnimatedItem that raised the event
     * @param value the reported value
     */
    public void onSliderMoved(AnimatedItem item, float value);

    /**
     * Called when the value label is tapped.
     *
     * @param item the AnimatedItem that raised the event
     */
    public void onValueLabelClicked(AnimatedItem item);

    /**
     * Called when a press lands on the slider thumb.
     *
     * @param item the AnimatedItem that raised the event
     */
    public void onSliderPressed(AnimatedItem item);
}
