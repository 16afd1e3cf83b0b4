package com.easemob.exceptions;

/**
 * Stand-in for the Easemob IM SDK's EaseMobException: a failed call of the IM service.
 */
public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
