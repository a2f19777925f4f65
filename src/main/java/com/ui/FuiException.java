/*
 * Unchecked, so loaders can throw it through callers that declare nothing; the second constructor
 * wraps another exception as its cause.
 */
package com.ui;

/**
 * Thrown for UI data or layout the toolkit cannot handle.
 */
public class FuiException extends RuntimeException {

    public FuiException(String message) {
        super(message);
    }

    public FuiException(Exception cause) {
        super(cause);
    }
}
