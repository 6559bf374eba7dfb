package com.valvavio.launcher.model.external;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree that holds one value and its children.
 */
public class TreeNode<T> {

    private T data;
    /**
     * Children keep the order they were added in. Duplicates and cycles are not checked.
     */
    private final List<TreeNode<T>> children = new ArrayList<>();

    /**
     * Data stays null until setData is called.
     */
    public TreeNode() {
    }

    public TreeNode(T data) {
        this.data = data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void addChild(TreeNode<T> child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
