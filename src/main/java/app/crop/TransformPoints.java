/*
 * Mutable holder for a rotation and seven points (start, end, control and four corners), each
 * allocated along with the instance.
 */
package app.crop;

import android.graphics.PointF;

public final class TransformPoints {
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public PointF controlPoint = new PointF();
    public float rotation = 0;

    public PointF topLeft = new PointF();
    public PointF topRight = new PointF();
    public PointF bottomLeft = new PointF();
    public PointF bottomRight = new PointF();
    
    public TransformPoints() {
        new PointF();
        new PointF();
    }
}
