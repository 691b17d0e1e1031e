/*
 * Stand-in for FastBle's BleException (FastBle is served by no registry): what went wrong, in words.
 */
package com.clj.fastble.exception;

public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
