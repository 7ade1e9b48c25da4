/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.alvonia.wovo.view;

public interface IPinEntryView {
}
