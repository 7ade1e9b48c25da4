/*
 * Shows the new-device validation layout: onCreate sets the content view and then calls initViews,
 * whose body is empty, so the declared header, input and button fields are never assigned.
 */
package com.alvonia.wovo.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonia.wovo.R;

public class NewDeviceValidationActivity extends MainActivity {
    private TextView headerText, compCode, employeeID;
    private EditText compCodeEdit, empIdEdit;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_validation);
        initViews();

    }

    private void initViews() {

    }
}
