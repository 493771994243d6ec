// Stand-in of the kd.bos platform: turns designer content into a metadata object.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public abstract class MetadataConverter {

    public abstract AbstractMetadata convertTo(Map<String, Object> content);
}
