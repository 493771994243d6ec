// Stand-in of the kd.bos platform: the operation icons behind a tree node.
package kd.bos.entity.tree;

import java.util.List;

public class SuffixIconProps {

    private final List<SuffixIcon> icons;

    private final int showType;

    private final boolean hover;

    public SuffixIconProps(List<SuffixIcon> icons, int showType, boolean hover) {
        this.icons = icons;
        this.showType = showType;
        this.hover = hover;
    }

    public List<SuffixIcon> getIcons() {
        return icons;
    }

    public int getShowType() {
        return showType;
    }

    public boolean isHover() {
        return hover;
    }
}
