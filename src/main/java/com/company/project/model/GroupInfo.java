/*
 * Holds one group's name and its member count, as shown in the group lists.
 */
package com.company.project.model;

/** A neighbour or real-time group and how many members it has. */
public class GroupInfo {

    private String groupId;
    private String groupName;
    private int memberCount;

    public String getGroupName() {
        return groupName;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
