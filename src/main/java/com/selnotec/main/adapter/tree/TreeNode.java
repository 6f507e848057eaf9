/*
 * Models one node of a two-level tree for adapters. A node built from a `TreeParent` is wrapped:
 * it stores the parent and eagerly builds one leaf node for each of its children. Leaf nodes hold
 * only content and have no children list. Expanded state is kept per node and starts collapsed.
 */
package com.selnotec.main.adapter.tree;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<P extends TreeParent, C>
{
  private P parent;
  private C content;
  private boolean expanded;
  private boolean wrapped;
  private List<TreeNode<P, C>> children;

  /**
   * Children are built at construction, so later changes to the parent's children are not seen
   * until `setParent` is called again.
   */
  public TreeNode(@NonNull P parent)
  {
    this.parent = parent;
    this.wrapped = true;
    this.expanded = false;
    this.children = buildChildren(this.parent);
  }

  private TreeNode(@NonNull C content)
  {
    this.content = content;
    this.wrapped = false;
    this.expanded = false;
  }

  public P getParent()
  {
    return parent;
  }

  public void setParent(@NonNull P parent)
  {
    this.parent = parent;
    // Replacing the parent rebuilds the children list; the expanded flag is kept as it was.
    this.children = buildChildren(this.parent);
  }

  public C getContent()
  {
    return content;
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }

  public boolean isWrapped()
  {
    return wrapped;
  }

  public List<TreeNode<P, C>> getChildren()
  {
    // Leaf nodes have no children list, so asking for one fails fast instead of returning null.
    if (!wrapped)
    {
      throw new IllegalStateException("Parent not wrapped");
    }
    return children;
  }

  private List<TreeNode<P, C>> buildChildren(P parent)
  {
    List<TreeNode<P, C>> children = new ArrayList<>();
    int size = parent.getChildCount();
    C child;
    for (int i = 0; i < size; i++)
    {
      // Unchecked cast: the parent's children must really be of type `C`, or a
      // `ClassCastException` appears later when content is used.
      child = (C) parent.getChild(i);
      children.add(new TreeNode<>(child));
    }
    return children;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TreeNode<?, ?> treeNode = (TreeNode<?, ?>) o;

    // Equality and hash use only the parent and the content; the expanded flag and children are
    // ignored, so a node equals a copy of itself in another state.
    if (parent != null ? !parent.equals(treeNode.parent) : treeNode.parent != null)
      return false;
    return content != null ? content.equals(treeNode.content) : treeNode.content == null;
  }

  @Override
  public int hashCode()
  {
    int result = parent != null ? parent.hashCode() : 0;
    result = 31 * result + (content != null ? content.hashCode() : 0);
    return result;
  }
}
