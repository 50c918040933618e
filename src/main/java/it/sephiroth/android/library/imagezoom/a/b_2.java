package it.sephiroth.android.library.imagezoom.a;

/**
 * An easing curve: the value at a time, going from begin to begin + change over duration.
 * a is ease-in-out, b is ease-out.
 */
public interface b_2 {
	double a(double time, double begin, double change, double duration);

	double b(double time, double begin, double change, double duration);
}
