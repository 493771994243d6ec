// Stand-in of the kd.bos platform: a node of a tree, with its children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String parentid;

    private String id;

    private String text;

    private String icon;

    private SuffixIconProps suffixIconProps;

    private List<TreeNode> children;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public SuffixIconProps getSuffixIconProps() {
        return suffixIconProps;
    }

    public void setSuffixIconProps(SuffixIconProps suffixIconProps) {
        this.suffixIconProps = suffixIconProps;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** This node or a descendant with that id. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode node = child.getTreeNode(nodeId);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }
}
