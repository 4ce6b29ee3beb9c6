package com.solnevik.share.util.reflect;

/**
 * Wrapper for reflection related exceptions.
 */
public class ReflectException extends RuntimeException {

    /**
     * Unchecked, so reflection failures need no throws clauses; the cause is kept for the stack
     * trace.
     */
    public ReflectException(Throwable throwable) {
        super(throwable);
    }
}
