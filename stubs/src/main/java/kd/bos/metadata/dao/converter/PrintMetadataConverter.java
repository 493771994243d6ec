// Stand-in of the kd.bos platform: designer content of a print template to its metadata (a layout
// without entity).
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class PrintMetadataConverter extends MetadataConverter {

    @Override
    @SuppressWarnings("unchecked")
    public AbstractMetadata convertTo(Map<String, Object> content) {
        return new FormMetadata((Map<String, Object>) content.get("formmeta"));
    }
}
