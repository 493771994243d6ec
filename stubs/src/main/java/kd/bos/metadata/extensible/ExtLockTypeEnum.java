// Stand-in of the kd.bos platform: the extension lock of a setting.
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
    lock, unlock
}
