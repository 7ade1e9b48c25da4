/*
 * Enumerates five registration call types: avatars, employee ID validation, company code
 * validation, security questions, device switch.
 */
package com.alvonia.wovo.model;

public enum RegistrationCallType {
    REGISTRATION_CALL_TYPE_GET_AVATARS,
    REGISTRATION_CALL_TYPE_VALIDATE_EMPLOYEEID,
    REGISTRATION_CALL_TYPE_VALIDATECOMPANY_CODE,
    REGISTRATION_CALL_TYPE_SECURITYQUESTIONS,
    REGISTRATION_CALL_TYPE_SWITCHDEVICE
}
