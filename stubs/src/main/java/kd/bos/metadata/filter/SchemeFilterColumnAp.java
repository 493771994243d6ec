// Stand-in of the kd.bos platform: a column of a list's filter scheme.
package kd.bos.metadata.filter;

public class SchemeFilterColumnAp extends FilterColumnAp {
}
