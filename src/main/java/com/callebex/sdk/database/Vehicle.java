package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A vehicle a key opens; its BLE name is what the scan looks for.
 */
@Table(name = "Vehicles")
public class Vehicle extends Model {
    @Column(name = "BleName")
    private String bleName;

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }
}
