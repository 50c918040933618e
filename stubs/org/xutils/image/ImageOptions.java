/* Stand-in for xUtils3's image options: the corner radius (px) a bound image is drawn with. */
package org.xutils.image;

public class ImageOptions {
    private int radius;

    public int getRadius() {
        return radius;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
