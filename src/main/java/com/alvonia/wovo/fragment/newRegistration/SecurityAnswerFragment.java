/*
 * Shows the security answer screen by inflating its layout. It holds no state and wires no
 * listeners.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;

public class SecurityAnswerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_security_answer, container, false);
        return view;
    }
}
