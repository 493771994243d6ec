// Stand-in of the kd.bos platform: the addresses this installation is served at (settings.domainUrl).
package kd.bos.url;

import kd.bos.host.Data;

public class UrlService {

    public static String getDomainContextUrl() {
        String url = Data.text("domainUrl");
        return url == null ? "http://localhost:8080/ierp" : url;
    }

    public static String getMobileDomainContextUrl() {
        return getDomainContextUrl() + "/mobile";
    }
}
