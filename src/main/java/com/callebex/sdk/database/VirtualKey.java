/*
 * One pair of token halves belonging to a key, stored as an ActiveAndroid row in "VirtualKeys".
 * The Key column ties the row to its owner, and deletes select rows by that column.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One pair of token halves of a key, as written to the vehicle box.
 */
@Table(name = "VirtualKeys")
public class VirtualKey extends Model {
    @Column(name = "Key")
    private Key key;
    @Column(name = "KeyPartOne")
    private String keyPartOne;
    @Column(name = "KeyPartTwo")
    private String keyPartTwo;

    /**
     * ActiveAndroid builds loaded rows through a no-argument constructor.
     */
    public VirtualKey() {
    }

    public VirtualKey(Key key, String keyPartOne, String keyPartTwo) {
        this.key = key;
        this.keyPartOne = keyPartOne;
        this.keyPartTwo = keyPartTwo;
    }

    public String getKeyPartOne() {
        return keyPartOne;
    }

    public String getKeyPartTwo() {
        return keyPartTwo;
    }
}
