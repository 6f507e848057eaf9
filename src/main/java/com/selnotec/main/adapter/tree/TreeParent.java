package com.selnotec.main.adapter.tree;

/**
 * 定义类别
 */
public interface TreeParent<C>
{

    /**
     * 得到子类别
     * @return 子类别
     */
    C getChild(int index);

    /**
     * 得到子类别的数目
     * @return 返回子类别的数目
     */
    int getChildCount();


    /**
     * 返回是否有孩子(true代表有)
     * @return true代表有孩子 false没有孩子
     */
    boolean hasChildren();
}
