package wsfr.core.util;

/**
 * Holds one instance per thread, made by newInstance the first time a thread calls get.
 */
public abstract class ThreadLocalUtilHolder<T> {
    /**
     * Only binds the method here. newInstance runs later, on first get, after subclass fields are
     * initialized.
     */
    private final ThreadLocal<T> holder = ThreadLocal.withInitial(this::newInstance);

    protected abstract T newInstance();

    public T get() {
        return holder.get();
    }
}
