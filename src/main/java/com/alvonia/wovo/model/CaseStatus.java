/*
 * Case states, each carrying a fixed integer code in its public value field.
 */
package com.alvonia.wovo.model;

public enum CaseStatus {
    OPEN(1),
    IN_PROGRESS(2),
    CLOSED(3);

    public int value;

    CaseStatus(int value) {
        this.value = value;
    }
}
