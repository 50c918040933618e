package mobi.alriro.lib.sticker.util;

/**
 * A 2D vector for the touch gestures on stickers.
 */
public class Vector2D {
	public float x;
	public float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Subtracts other from this vector, in place. */
	public Vector2D subtract(Vector2D other) {
		x -= other.x;
		y -= other.y;
		return this;
	}

	/** The angle in radians, between -pi and pi, that turns other onto this vector. */
	public float angleTo(Vector2D other) {
		// The difference of two atan2 results lies in (-2pi, 2pi), and one wrap brings it into
		// (-pi, pi]. For example, 170 deg minus -170 deg is 340 deg, which becomes -20 deg.
		double angle = Math.atan2(y, x) - Math.atan2(other.y, other.x);
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle < -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
}
