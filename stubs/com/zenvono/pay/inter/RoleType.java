/*
 * Stand-in for the vendor SDK's role report kinds (com.zenvono.pay), which no registry serves.
 */
package com.zenvono.pay.inter;

public enum RoleType {
    ROLE_LEVELUP
}
