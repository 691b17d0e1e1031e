/*
 * Stand-in for FastBle's notification callback (FastBle is served by no registry): the members this app calls.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public interface BleNotifyCallback {

    void onNotifySuccess();

    void onNotifyFailure(BleException exception);

    void onCharacteristicChanged(byte[] data);
}
