// Stand-in of the kd.bos platform: builds proxies over the extension plug-ins of an interface (none are installed).
package kd.bos.devportal.common.extplugin;

import kd.bos.extplugin.PluginProxy;

public class PluginProxyImpl implements IPluginProxyUtil {

    @Override
    public <T> PluginProxy<T> create(Object defaultPlugin, Class<T> type) {
        return new PluginProxy<>();
    }
}
