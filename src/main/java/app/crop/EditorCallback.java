package app.crop;

/**
 * Listener of the trim screen (CropView2); the view casts it to MainActivity.
 */
public interface EditorCallback {
}
