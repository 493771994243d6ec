// Stand-in of the kd.bos platform: turns a property value into the alias the designer shows for it.
package kd.bos.designer.property.alias;

public interface IPropertyConverter {

    void setContext(Object context, String itemId);

    void setModelType(String modelType);

    Object convert(Object value);
}
