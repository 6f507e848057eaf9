/*
 * Carries optional friend and group id lists. Each getter returns a new empty ArrayList when its
 * list is unset, and that empty list is not stored in the object.
 */
package com.selnotec.main.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员id 列表
 */
public class MemberIdLists {

    private List<Integer> friendIds;
    private List<Integer> groupIds;

    public List<Integer> getFriendIds() {
        if(friendIds == null){
            return new ArrayList<Integer>();
        }
        return friendIds;
    }

    public List<Integer> getGroupIds() {
        if(groupIds == null){
            return new ArrayList<Integer>();
        }
        return groupIds;
    }
}
