// Stand-in of the kd.bos platform: the extension control settings of an entity, kept in its metadata as
// <configType>: {<key>: "lock"|"unlock"} (e.g. OtherConfig: {AddField: lock}); none when absent.
package kd.bos.metadata.extensible;

import java.util.Map;

import kd.bos.metadata.entity.EntityMetadata;

public class ExtensibleDao {

    public static ExtLockTypeEnum getExtOtherConfigLockType(EntityMetadata entityMetadata, String configType, String modelType, String key) {
        Object config = entityMetadata == null ? null : entityMetadata.get(configType);
        Object lock = config instanceof Map ? ((Map<?, ?>) config).get(key) : null;
        return lock == null ? null : ExtLockTypeEnum.valueOf(lock.toString());
    }
}
