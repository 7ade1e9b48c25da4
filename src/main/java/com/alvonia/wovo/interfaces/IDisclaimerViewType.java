package com.alvonia.wovo.interfaces;

/**
 * Callback for a disclaimer screen that receives its title and which footer state to show.
 */
public interface IDisclaimerViewType {
    /**
     * This is used to set view title
     *
     * @param value
     */
    void viewTitle(String value);

    /**
     * This is used to show progress bar, no internet, send now or done button
     *
     * @param value
     */
    void viewType(String value);
}
