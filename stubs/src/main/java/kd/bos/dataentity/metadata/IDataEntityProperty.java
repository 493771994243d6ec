// Stand-in of the kd.bos platform: a property of a data entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
