/*
 * Base for API controllers that turns exceptions into ResponseData error bodies sent with HTTP
 * status 200: a ServiceException keeps its own code, an AssertException gets 400, and any other
 * RuntimeException gets 500 unless one of those two appears in its cause chain, in which case that
 * cause decides the response.
 */
package wsfr.core.web;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

import wsfr.core.assertion.AssertException;

public class BaseApiController {

    /**
     * Matched by exact class, so a subclass of either exception found in a cause chain is not
     * recognised here.
     */
    private Map<Class<?>, Function<Throwable, ResponseData<String>>> specialExceptionMap =
            new HashMap<Class<?>, Function<Throwable, ResponseData<String>>>() {{
                put(ServiceException.class, throwable ->
                        ResponseData.error(((ServiceException)throwable).getCode(), throwable.getMessage()));
                put(AssertException.class, throwable ->
                        ResponseData.error(400, throwable.getMessage()));
            }};


    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseData<String> handleServiceException(ServiceException e) {
        return ResponseData.error(e.getCode(), e.getMessage());
    }

    @ExceptionHandler(AssertException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseData<String> handleAssertException(AssertException e) {
        return ResponseData.error(400, e.getMessage());
    }

    @ExceptionHandler(RuntimeException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseData<String> handleRuntimeException(RuntimeException e) {
        Throwable throwable = findSpecialException(e);
        if (throwable != null) {
            return specialExceptionMap.get(throwable.getClass()).apply(throwable);
        }

        return ResponseData.error(500, e.getMessage());
    }

    /**
     * Walks getCause links from the given throwable and returns the first one whose class is a map
     * key, or null at the end of the chain.
     */
    private Throwable findSpecialException(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        if (specialExceptionMap.keySet().contains(throwable.getClass())) {
            return throwable;
        }
        return findSpecialException(throwable.getCause());
    }

}
