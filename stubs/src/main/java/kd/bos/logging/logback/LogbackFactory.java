// Stand-in of the kd.bos platform: loggers (the same as LogFactory's).
package kd.bos.logging.logback;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogbackFactory {

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }
}
