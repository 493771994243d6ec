// Stand-in of the kd.bos platform: an error found in metadata, on an element.
package kd.bos.metadata.exception;

public class ErrorInfo {

    private final String id;

    private final String error;

    public ErrorInfo(String id, String error) {
        this.id = id;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public String getError() {
        return error;
    }
}
