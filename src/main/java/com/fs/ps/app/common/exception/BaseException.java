/*
 * Base of the application's unchecked exceptions; each carries an ErrorCode saying what went wrong.
 */
package com.fs.ps.app.common.exception;

import lombok.Getter;

@Getter
public abstract class BaseException extends RuntimeException {

    public enum ErrorCode {
        NOT_FOUND
    }

    private final ErrorCode errorCode;

    protected BaseException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }
}
