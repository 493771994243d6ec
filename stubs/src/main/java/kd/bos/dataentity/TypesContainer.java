// Stand-in of the kd.bos platform: creates an object of a class named at run time.
package kd.bos.dataentity;

public class TypesContainer {

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
