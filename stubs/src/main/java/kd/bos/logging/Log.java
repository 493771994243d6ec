// Stand-in of the kd.bos platform: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String message, Throwable error);

    void debug(String message);

    void warn(Throwable error);

    void warn(String message, Throwable error);

    void error(Throwable error);

    void error(String message, Throwable error);
}
