/*
 * Pairs an ErrorCode with the failure message; each constructor stores the code and puts it in
 * front of the message text.
 */
package com.brivazo.commanager;

/**
 * A commanager failure with the code that says which step failed.
 */
public class MGJComException extends Exception {

    public enum ErrorCode {
        PACKAGE_NOT_EXIST,
        ENTRY_CLASS_NOT_EXIST,
        CAN_NOT_CALL_METHOD,
        INSTANTIATION_ENTRYCLASS_ERROR,
        COMIMPL_SCAN_ERROR,
        COM_SERVICE_INIT_ERROR,
        COM_MANAGER_NOT_INIT
    }

    final ErrorCode mCode;

    public MGJComException(ErrorCode code, String message) {
        // For the code COM_MANAGER_NOT_INIT and the message "com manager has not inited" the text
        // becomes "COM_MANAGER_NOT_INIT: com manager has not inited".
        super(code + ": " + message);
        mCode = code;
    }

    public MGJComException(ErrorCode code, String message, Throwable cause) {
        super(code + ": " + message, cause);
        mCode = code;
    }
}
