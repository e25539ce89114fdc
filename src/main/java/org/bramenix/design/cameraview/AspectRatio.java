/*
 * Divides both sides by their greatest common divisor, so equal ratios compare equal and hash
 * alike.
 */
package org.bramenix.design.cameraview;

/**
 * A ratio of width to height, kept in lowest terms, so 640x480 and 4:3 are equal.
 */
public class AspectRatio {

    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * For 640x480 the gcd is 160, giving 4:3; for 0x0 the gcd is 0, and the values are kept as
     * given.
     */
    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        return gcd == 0 ? new AspectRatio(x, y) : new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public boolean matches(Size size) {
        return equals(of(size.getWidth(), size.getHeight()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && mX == ((AspectRatio) o).mX && mY == ((AspectRatio) o).mY;
    }

    @Override
    public int hashCode() {
        // mX is rotated by 16 bits before the XOR, so swapped sides rarely hash alike.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
