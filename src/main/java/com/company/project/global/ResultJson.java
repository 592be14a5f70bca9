/*
 * Carries one server answer: a status code, a message and a data payload.
 */
package com.company.project.global;

/** A server answer whose data is one object. */
public class ResultJson {

    /**
     * The screens treat 0 as success and show the message for any other value.
     */
    private final int code;
    private final String message;
    private final Object data;

    public ResultJson(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
