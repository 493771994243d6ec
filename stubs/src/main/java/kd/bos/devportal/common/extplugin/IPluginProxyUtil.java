// Stand-in of the kd.bos platform: builds proxies over the extension plug-ins of an interface.
package kd.bos.devportal.common.extplugin;

import kd.bos.extplugin.PluginProxy;

public interface IPluginProxyUtil {

    <T> PluginProxy<T> create(Object defaultPlugin, Class<T> type);
}
