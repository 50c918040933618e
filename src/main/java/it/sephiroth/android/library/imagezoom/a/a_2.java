/*
 * Cubic easing: a eases in and out over duration, and b eases out. For a at half the duration,
 * time becomes 1, then -1, which gives begin plus change/2.
 */
package it.sephiroth.android.library.imagezoom.a;

public class a_2 implements b_2 {
	@Override
	public double a(double time, double begin, double change, double duration) {
		time /= duration / 2;
		if (time < 1) {
			return change / 2 * time * time * time + begin;
		}
		time -= 2;
		return change / 2 * (time * time * time + 2) + begin;
	}

	@Override
	public double b(double time, double begin, double change, double duration) {
		time = time / duration - 1;
		return change * (time * time * time + 1) + begin;
	}
}
