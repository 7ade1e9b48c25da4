/*
 * Names the response states an event can have and their int codes.
 */
package com.alvonia.wovo.model;

public enum EventStatus {

    ACCEPTED(1),
    DECLINED(2),
    TENTATIVE(3),
    NONE(0);
    public int value;

    EventStatus(int value){
        this.value = value;
    }
}
