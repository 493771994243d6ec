// Stand-in of the kd.bos platform: loggers writing to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            private void write(String level, String message, Throwable error) {
                System.err.println(level + " " + type.getSimpleName() + ": " + (message == null ? "" : message)
                        + (error == null ? "" : " " + error));
            }

            public void info(String message) {
                write("INFO", message, null);
            }

            public void info(String message, Throwable error) {
                write("INFO", message, error);
            }

            // Debug messages are dropped here at every level, while the platform's logger writes
            // them when debug logging is on.
            public void debug(String message) {
            }

            public void warn(Throwable error) {
                write("WARN", null, error);
            }

            public void warn(String message, Throwable error) {
                write("WARN", message, error);
            }

            public void error(Throwable error) {
                write("ERROR", null, error);
            }

            public void error(String message, Throwable error) {
                write("ERROR", message, error);
            }
        };
    }
}
