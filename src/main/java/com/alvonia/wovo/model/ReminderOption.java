/*
 * Reminder choices, each carrying an int code in its public value.
 */
package com.alvonia.wovo.model;

public enum ReminderOption {
    NO_REM(-1), THIRTY_MINS(1), ONE_HR(2), ONE_DAY(3);
    public int value;

    ReminderOption(int value) {
        this.value = value;
    }
}
