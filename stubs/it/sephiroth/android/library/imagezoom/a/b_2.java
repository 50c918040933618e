package it.sephiroth.android.library.imagezoom.a;

/**
 * Stand-in for the imagezoom library's easing interface under the name the shrunk code uses; a_2
 * (cubic) implements it: a is ease-in-out, b is ease-out.
 */
public interface b_2 {
    double a(double time, double begin, double change, double duration);

    double b(double time, double begin, double change, double duration);
}
