/*
 * Task states, each tied to a fixed int key from 0 to 6 that getKey returns.
 */
package com.fensavio.transceiver.transceivertool.constant;

public enum TaskStatus {
    TODO(0),
    DOING(1),
    REDO(2),
    DONE(3),
    FAILED(4),
    DISCARD(5),
    UPLOAD(6);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
