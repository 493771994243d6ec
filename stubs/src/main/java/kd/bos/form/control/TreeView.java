// Stand-in of the kd.bos platform: a tree; the browser keeps its nodes and the focused one.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {

    private final List<TreeNode> roots = new ArrayList<>();

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    public List<TreeNodeClickListener> getTreeNodeClickListeners() {
        return treeNodeClickListeners;
    }

    public void addNode(TreeNode node) {
        roots.removeIf(root -> root.getId().equals(node.getId()));
        roots.add(node);
        print("tree " + getKey() + ": " + SerializationUtils.toJsonString(node));
    }

    public void updateNode(TreeNode node) {
        roots.replaceAll(root -> root.getId().equals(node.getId()) ? node : root);
    }

    public void expand(String nodeId) {
    }

    public void focusNodeWithoutChildren(TreeNode node) {
        treeState.focusNode = node;
        print("focus " + getKey() + ": " + (node == null ? null : node.getId()));
    }

    /** The node of that id in this tree, or null. */
    public TreeNode findNode(String nodeId) {
        for (TreeNode root : roots) {
            TreeNode node = root.getTreeNode(nodeId);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public static class TreeState {

        private TreeNode focusNode;

        public Map<String, Object> getFocusNode() {
            if (focusNode == null) {
                return null;
            }
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", focusNode.getId());
            node.put("text", focusNode.getText());
            node.put("parentid", focusNode.getParentid());
            return node;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : focusNode.getId();
        }
    }
}
