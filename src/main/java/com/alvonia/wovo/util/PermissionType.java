/*
 * Names the kinds of runtime permission the app asks for.
 */
package com.alvonia.wovo.util;

public enum PermissionType {
    AUDIO_PERMISSION,
    STORAGE_PERMISSION,
    NOTIFICATION_PERMISSION
}
