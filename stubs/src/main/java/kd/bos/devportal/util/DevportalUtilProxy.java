// Stand-in of the kd.bos platform: the developer-portal helpers as a service.
package kd.bos.devportal.util;

public class DevportalUtilProxy implements IDevportalUtil {
}
