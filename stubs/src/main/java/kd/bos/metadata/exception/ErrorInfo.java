// Stand-in of the kd.bos platform: an error found in metadata, on an element.
package kd.bos.metadata.exception;

public class ErrorInfo {

    private String id;

    private String error;

    public ErrorInfo() {
    }

    public ErrorInfo(String id, String error) {
        this.id = id;
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
