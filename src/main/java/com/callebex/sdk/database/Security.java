package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A key's security record; it holds the key's secret as a VirtualKey row of its own.
 */
@Table(name = "Securities")
public class Security extends Model {
    @Column(name = "SecurityKey")
    private VirtualKey securityKey;

    public VirtualKey getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(VirtualKey securityKey) {
        this.securityKey = securityKey;
    }
}
