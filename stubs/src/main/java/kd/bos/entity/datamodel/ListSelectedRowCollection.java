// Stand-in of the kd.bos platform: the rows picked in a list, as a lookup list returns them.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
