package app.di;

import dagger.internal.Factory;

/**
 * Factory implementation for an instance.
 */
public final class InstanceFactory<T> implements Factory<T> {

    private static final InstanceFactory<Object> NULL_INSTANCE_FACTORY =
            new InstanceFactory<>(null);

    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    /** Returns a factory that always supplies {@code instance}. */
    public static <T> Factory<T> of(T instance) {
        // Null is rejected here, so get() on a factory from of() never returns null.
        return new InstanceFactory<>(Preconditions.checkNotNullWithMessage(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
