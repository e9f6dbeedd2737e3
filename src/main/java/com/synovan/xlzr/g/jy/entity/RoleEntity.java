/*
 * Carries the fields of a role report as they are filled from JSON and exposes them only through
 * getters. Level and creation time are kept as strings and passed on unchanged. A missing event
 * leaves 0, which matches none of the listed event codes.
 */
package com.synovan.xlzr.g.jy.entity;

/**
 * 页面 code 4 消息的 data，由 Gson 填充
 */
public class RoleEntity {
    private int event; // 1 创建 2 登录 3 升级 4 改名
    private String roleID;
    private String serverID;
    private String serverName;
    private String roleName;
    private String roleLevel;
    private String roleCreateTime;

    public int getEvent() {
        return event;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }
}
