// Stand-in of the kd.bos platform: the platform's unchecked exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
