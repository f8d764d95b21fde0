/*
 * A plain mutable holder for a game role's zone, identity and level; the constructor stores
 * roleLevel in newLevel.
 */
package com.syvotor.app;

/**
 * 游戏角色信息
 */
public class UserRole {
    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    /**
     * 角色当前等级，升级时更新
     */
    public int newLevel;

    public UserRole(String zoneId, String zoneName, String roleId, String roleName, int roleLevel) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.newLevel = roleLevel;
    }
}
