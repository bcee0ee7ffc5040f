package model;

import buffer.BitmapBuffer;

/**
 * What ActivityTask kind 6 stores after a new photo is set up: the subsampled working layer
 * (state file 1, also split into the mask and overlay files) and the full-size image (state
 * file 0).
 */
public final class SaveRequest {
    /**
     * Both start null, so a request that was never filled carries no image.
     */
    public BitmapBuffer mainBuffer = null;
    public BitmapBuffer fullSizeBuffer = null;
}
