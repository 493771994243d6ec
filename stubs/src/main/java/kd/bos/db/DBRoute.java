// Stand-in of the kd.bos platform: the database a statement goes to (the console has one store for all).
package kd.bos.db;

public class DBRoute {

    public static final DBRoute meta = new DBRoute();

    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
