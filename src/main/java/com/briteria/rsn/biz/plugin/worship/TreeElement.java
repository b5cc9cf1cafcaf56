/*
 * Holds the data of one outline row; only level and expanded can change after construction, all
 * other fields are final.
 */
package com.briteria.rsn.biz.plugin.worship;

/** One node of the outline tree WorshipTreeFragment shows. */
public class TreeElement {
    private final String id;
    private final String outlineTitle;
    /**
     * Decides whether TreeViewAdapter shows the expand arrow for this node.
     */
    private final boolean mhasChild;
    private final String parent;
    /**
     * Depth in the tree; TreeViewAdapter multiplies it into the left indent, so level 0 has no
     * indent.
     */
    private int level;
    private final int count;
    /**
     * Turns the adapter's arrow down when true; callers flip it with setExpanded as nodes open and
     * close.
     */
    private boolean expanded;

    /**
     * @param mhasParent not needed (level and parent tell it)
     * @param count the unit's number of contacts, shown after its title
     */
    public TreeElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild,
                       String parent, int level, int count, boolean expanded) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mhasChild = mhasChild;
        this.parent = parent;
        // Level is stored as given and never checked, so a negative value would give negative
        // padding in the adapter.
        this.level = level;
        this.count = count;
        this.expanded = expanded;
    }

    public String getId() {
        return id;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public String getParent() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
