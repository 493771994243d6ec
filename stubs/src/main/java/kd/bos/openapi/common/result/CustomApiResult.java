// Stand-in of the kd.bos platform: the result of an open-API call.
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {

    private final T data;

    public CustomApiResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
