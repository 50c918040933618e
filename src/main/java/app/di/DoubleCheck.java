package app.di;

/**
 * Double-check idiom for lazily initializing an instance. It uses a reentrant check to ensure that a
 * more meaningful exception is thrown if provider methods recursively call one another.
 */
public final class DoubleCheck<T> implements javax.inject.Provider<T> {
    /**
     * Sentinel distinct from any provided value, so a provider that returns null still counts as
     * initialized and is not called again.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * Volatile and cleared after the first provision, so the delegate and whatever it references
     * can be collected.
     */
    private volatile javax.inject.Provider<T> delegate;
    /**
     * Volatile so the unlocked first read in get() sees a fully published value.
     */
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(javax.inject.Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Checks for a reentrant scope: fails if a recursive call already stored an instance that differs
     * from the newly provided one.
     *
     * @param currentInstance the current scoped instance. If there is no scoping cycle, this will
     * be {@code UNINITIALIZED}, otherwise it will have been set to the scoped instance.
     * @param newInstance the new scoped or unscoped instance.
     * @return the new instance that should be used for provision.
     * @throws IllegalStateException if the current instance is set and differs from the new one
     */
    public static Object reentrantCheck(Object currentInstance, Object newInstance) {
        // Set only when a recursive get() on the same thread stored a value while delegate.get()
        // was running.
        boolean isReentrant = currentInstance != UNINITIALIZED;
        if (isReentrant && (currentInstance != newInstance)) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentInstance
                            + " & "
                            + newInstance
                            + ". This is likely due to a "
                            + "circular dependency.");
        }
        return newInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Read the volatile field once; after initialization this returns without taking the lock.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock, since another thread may have finished initialization
                // while this one waited.
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // The monitor is reentrant, so delegate.get() may have called get() again on
                    // this thread and stored a value; a different value throws.
                    reentrantCheck(instance, result);
                    instance = result;
                    // Null out the delegate, since instance is now the memoized value.
                    delegate = null;
                }
            }
        }
        return (T) result;
    }

    /** Returns a provider that caches the value from the given delegate provider. */
    @SuppressWarnings("unchecked")
    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> provider(P delegate) {
        Preconditions.checkNotNull(delegate);
        // An existing DoubleCheck already caches, so it is returned unchanged rather than wrapped
        // in a second lock.
        if (delegate instanceof DoubleCheck) {
            return (javax.inject.Provider<T>)delegate;
        }
        return new DoubleCheck<T>(delegate);
    }
}
