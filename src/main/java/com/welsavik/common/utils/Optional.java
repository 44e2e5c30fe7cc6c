package com.welsavik.common.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, as com.annimon.stream.Optional: of, empty, isPresent, get.
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * Throws NullPointerException for a null value.
     */
    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when no value is present.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
