/*
 * Holds a pixel width and height. equals and hashCode use both fields, and compareTo orders sizes
 * by area.
 */
package org.bramenix.design.cameraview;

import android.support.annotation.NonNull;

/**
 * Immutable width and height in pixels, equal by value.
 */
public class Size implements Comparable<Size> {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of the width and XORs in the height: for 640×480, 640
        // becomes 41943040, and XOR 480 gives 41943520.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    /**
     * By area.
     */
    @Override
    public int compareTo(@NonNull Size another) {
        // The result is positive when this area is larger: 640×480 against 320×240 gives 307200 −
        // 76800 = 230400.
        return mWidth * mHeight - another.mWidth * another.mHeight;
    }
}
