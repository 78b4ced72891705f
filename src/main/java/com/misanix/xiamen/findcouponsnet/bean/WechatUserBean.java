/*
 * A read-only pair filled from the reply; either value is null if the reply leaves it out.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A WeChat user who came through the agent's mini program.
 */
public class WechatUserBean {
    private String profilePhoto;
    private String nickName;

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getNickName() {
        return nickName;
    }
}
