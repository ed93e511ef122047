package wsfr.core.web;

/**
 * A business error with its own code; BaseApiController answers it with that code.
 */
public class ServiceException extends RuntimeException {
    /**
     * Unchecked, so services throw it without declaring it, and the code reaches the client.
     */
    private int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
