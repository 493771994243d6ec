// Stand-in of the kd.bos platform: the extension interface of the developer portal's form list.
package kd.bos.devportal.common.extplugin;

public interface IBizPageListExtPlugin {
}
