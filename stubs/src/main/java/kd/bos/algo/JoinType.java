// Stand-in of the kd.bos platform: the kinds of join of two data sets.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
