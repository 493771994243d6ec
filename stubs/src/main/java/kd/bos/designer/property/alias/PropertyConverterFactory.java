// Stand-in of the kd.bos platform: the alias converter of a property editor form. The stand-in knows one:
// the entity picker ide_entityselect, whose value (a form id) shows as the form's number.
package kd.bos.designer.property.alias;

import kd.bos.metadata.dao.MetadataDao;

public class PropertyConverterFactory {

    public static IPropertyConverter create(String formId) {
        if (!"ide_entityselect".equals(formId)) {
            return null;
        }
        return new IPropertyConverter() {
            @Override
            public void setContext(Object context, String itemId) {
            }

            @Override
            public void setModelType(String modelType) {
            }

            @Override
            public Object convert(Object value) {
                return value == null ? null : MetadataDao.getNumberById(value.toString());
            }
        };
    }
}
