package app.crop;

/**
 * Listener of the trim screen (CropScreenView); the view casts it to MainActivity.
 */
public interface EditorCallback {
}
