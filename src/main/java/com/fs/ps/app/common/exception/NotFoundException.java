/*
 * Raised when a requested item or list has no match.
 */
package com.fs.ps.app.common.exception;

public class NotFoundException extends BaseException {

    public NotFoundException(ErrorCode errorCode) {
        super(errorCode);
    }
}
