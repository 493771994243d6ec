// Stand-in of the kd.bos platform: the languages; the current one comes from the request context.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
