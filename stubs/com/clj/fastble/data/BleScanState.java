/*
 * Stand-in for FastBle's scan state (FastBle is served by no registry).
 */
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
