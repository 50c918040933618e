package app.di;

/** Simple static methods to be called at the start of your own methods to verify correct arguments and state. */
public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference) {
        // Returns its argument so the check can sit inline, e.g. this.x = checkNotNull(x).
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference is not null.
     *
     * <p>Upon validation failure, throws a {@link NullPointerException} with {@code
     * errorMessage} as its exception message.
     *
     * @param reference an object reference to be validated
     * @param errorMessage the message to include in the exception upon validation failure
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        // Same as checkNotNull, but the caller chooses the exception message.
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * Ensures that {@code reference} is not null.
     *
     * <p>Upon validation failure, throws a {@link IllegalStateException} with an appropriate error
     * message.
     *
     * @param reference an object reference to be validated
     * @param clazz the reference class to generate message string
     * @throws IllegalStateException if {@code reference} is null
     */
    public static <T> void checkSet(T reference, Class<T> clazz) {
        if (reference == null) {
            // getCanonicalName() returns null for anonymous and local classes, which gives the
            // message "null must be set".
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }
}
