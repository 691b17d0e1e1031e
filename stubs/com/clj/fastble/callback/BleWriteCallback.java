/*
 * Stand-in for FastBle's write callback (FastBle is served by no registry): the members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public interface BleWriteCallback {

    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);
}
