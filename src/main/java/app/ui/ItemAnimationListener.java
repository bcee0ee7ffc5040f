package app.ui;

/**
 * Listener for AnimatedItem events.
 */
public interface ItemAnimationListener {

    /**
     * Called with a float value from the item.
     *
     * @param item     the AnimatedItem that raised the event
     * @param progress the reported value
     */
    public void onProgressChanged(AnimatedItem item, float progress);

    /**
     * Called with a float value from the item.
     *
     * @param item  the AnimatedItem that raised the event
     * @param alpha the reported value
     */
    public void onAlphaChanged(AnimatedItem item, float alpha);

    /**
     * Called when the item has been shown.
     *
     * @param item the AnimatedItem that raised the event
     */
    public void onItemShown(AnimatedItem item);

    /**
     * Called when the item has been hidden.
     *
     * @param item the AnimatedItem that raised the event
     */
    public void onItemHidden(AnimatedItem item);
}
