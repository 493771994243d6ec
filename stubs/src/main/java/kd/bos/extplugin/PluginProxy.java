// Stand-in of the kd.bos platform: a proxy over the extension plug-ins of one interface.
package kd.bos.extplugin;

public class PluginProxy<T> {
}
