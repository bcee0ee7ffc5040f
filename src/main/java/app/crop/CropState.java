/*
 * Plain holder of mutable public fields for one image crop; it has no methods, so callers keep the
 * fields consistent and mutate imageSize and cropRect in place.
 */
package app.crop;

public final class CropState {
    public boolean hasImage = false;

    public android.net.Uri sourceUri = null;

    public android.graphics.Bitmap bitmap = null;

    public final android.graphics.Point imageSize = new android.graphics.Point();

    public final android.graphics.RectF cropRect = new android.graphics.RectF();

    public int rotation = 0;

    public int exifOrientation = 0;

    public int sampleSize = 1;

    public int flipState = 0;
}
