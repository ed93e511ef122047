/*
 * An immutable reply envelope: the constructor fixes code, message and data, and error builds one
 * with null data.
 */
package wsfr.core.web;

/**
 * API reply body: a code, a message and the data.
 */
public class ResponseData<T> {
    private int code;
    private String message;
    private T data;

    public ResponseData(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * E.g. error(1001, "No greeting today") gives code 1001, that message and no data.
     */
    public static <T> ResponseData<T> error(int code, String message) {
        return new ResponseData<>(code, message, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
