package app.brush;

/**
 * A preview icon (OrbitLayout, WheelLayout) that PopupPanel asks to play its intro when it is
 * shown.
 */
public interface Animatable {
	/**
	 * Called when the popup shows this icon.
	 */
	public void startIntro();
}
