/*
 * Read-only holder of one team member, whose phone number and join time the team page turns into
 * one text row.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A member of the agent's team: phone number and when they joined, in milliseconds.
 */
public class AgentTeamBean {
    private String phoneNumber;
    private long creationTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
