package com.alvonia.wovo.interfaces;

/**
 * Callback for the login screen that receives the left-hand title and the bottom-right view type.
 */
public interface ILoginViewType {

    /**
     * This is used to set view title on left hand side
     * It can be following
     * <li>
     * <ul>New Sign In</ul>
     * <ul>Create Account</ul>
     * <ul>Unlock Account</ul>
     * <ul>Email my organisation ID</ul>
     * <ul>Activate wowo</ul>
     * </li>
     *
     * @param value
     */
    void viewTitle(String value);

    /**
     * It will be shown on bottom right of login activity
     *
     * @param value
     */
    void viewType(String value);
}
