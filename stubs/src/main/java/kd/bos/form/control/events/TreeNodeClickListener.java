// Stand-in of the kd.bos platform: told when a tree node is clicked.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent e);
}
