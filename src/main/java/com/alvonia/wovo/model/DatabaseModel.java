/*
 * Holds only string constants naming three SQLite tables and their columns, for user,
 * configuration and company records. Each nested class also inherits the _ID and _COUNT names from
 * BaseColumns.
 */
package com.alvonia.wovo.model;

import android.provider.BaseColumns;

/**
 * This is for creating the database table and sql
 *
 */
public final class DatabaseModel {

    /**
     * User table is used to store user information login user details
     *
     */
    public static abstract class User implements BaseColumns {
        public static final String TABLE_NAME = "user";
        /**
         * This "id" column is distinct from the inherited _ID name, so the contract carries both
         * names.
         */
        public static final String COLUMN_NAME_USER_ID = "id";
        public static final String COLUMN_NAME_USER_NAME = "userName";
        public static final String COLUMN_NAME_USER_PASSWORD = "password";
        public static final String COLUMN_NAME_LOGIN_TOKEN = "token";
        public static final String COLUMN_NAME_CULTURE_CODE_NAME = "cultureCodeName";
        public static final String COLUMN_NAME_CULTURE_CODE_ID = "cultureCodeId";
        public static final String COLUMN_NAME_TIME_ZONE = "dateTimeZone";
        public static final String COLUMN_NAME_FIRST_NAME = "firstName";
        public static final String COLUMN_NAME_FULL_NAME = "fullName";
        public static final String COLUMN_NAME_LAST_NAME = "lastName";
        public static final String COLUMN_NAME_COMPANY_EMPLOYEEID_NUM = "companyEmployeeIDNum";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phoneNumber";
    }

    /**
     * Config table is used to store configuration key/value pairs
     */
    public static abstract class Config implements BaseColumns {
        public static final String TABLE_NAME = "config";
        /**
         * Stored alongside each key/value pair in the same row.
         */
        public static final String COLUMN_NAME_UPDATED = "updated";
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_VALUE = "value";
    }

    /**
     * Company table is used to store company information
     */
    public static abstract class Company implements BaseColumns {
        public static final String TABLE_NAME = "company";
        /**
         * As in User, the company's own "id" column is a separate name from the inherited _ID.
         */
        public static final String COMPANY_ID = "id";
        public static final String COMPANY_NAME = "name";
        public static final String COMPANY_LOGO_BASE64 = "logoInBase64";
    }
}
