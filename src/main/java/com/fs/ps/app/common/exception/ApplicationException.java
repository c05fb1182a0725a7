/*
 * General application failure, such as an operation on an item that does not exist.
 */
package com.fs.ps.app.common.exception;

public class ApplicationException extends BaseException {

    public ApplicationException(ErrorCode errorCode) {
        super(errorCode);
    }
}
