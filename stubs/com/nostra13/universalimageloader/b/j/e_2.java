/*
 * Stand-in for Universal Image Loader's image size, under the name the shrunk code uses: b() is the
 * width, a() the height.
 */
package com.nostra13.universalimageloader.b.j;

public class e_2 {
    private final int width;
    private final int height;

    public e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int b() {
        return width;
    }

    public int a() {
        return height;
    }
}
