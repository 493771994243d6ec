// Stand-in of the kd.bos platform: a picture property of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {

    public PictureProp(String name) {
        super(name);
    }
}
