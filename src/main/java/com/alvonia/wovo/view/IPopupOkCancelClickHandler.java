/*
 * Two no-argument callbacks, one fired when a popup's OK button is clicked and one for its cancel
 * button.
 */
package com.alvonia.wovo.view;

public interface IPopupOkCancelClickHandler {
    void onOkButtonClick();
    void onCancelButtonClick();
}
