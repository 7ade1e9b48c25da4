/*
 * Shows a bottom sheet of security questions and returns the one the user taps. The caller passes
 * the list and a listener through the constructor. onCreateView binds the header and the list,
 * sets the localized header and attaches an adapter over that same list. A tap packs the item's
 * id, name and image into a JSONObject, gives it to the listener and closes the sheet.
 */
package com.alvonia.wovo.fragment.newRegistration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.NewSecurityQuestionsAdapter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.model.UserAvatarModel;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class SecurityQuestionListFragment extends BottomSheetDialogFragment {

    private Context context;
    private TextView mSecurityQuestionHeaderTextView;
    private ListView mSecurityQuestionListView;
    private IJSONDataListener dataListener;
    /**
     * Shared with the adapter, so a tapped row's position indexes this list directly.
     */
    private ArrayList<UserAvatarModel> mDataList;

    public SecurityQuestionListFragment(ArrayList<UserAvatarModel> mDataList, IJSONDataListener dataListener) {
        this.mDataList = mDataList;
        this.dataListener = dataListener;
    }

    public SecurityQuestionListFragment() {
        // Uses an empty list and a null listener. With a null listener, any tap would throw inside
        // the try block and be caught before dismiss, so the sheet would stay open.
        this(new ArrayList<>(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_security_question_list, container, false);
        init(view);
        initTextView();
        setEvents();
        return view;
    }

    private void init(View view) {
        mSecurityQuestionHeaderTextView = view.findViewById(R.id.securityQuestionHeaderTextView);
        mSecurityQuestionListView = view.findViewById(R.id.securityQuestionListView);
    }

    private void initTextView() {
        // The header is looked up by key, with English text as the second argument.
        mSecurityQuestionHeaderTextView.setText(ResourceUtility.getString("choosesecque","Choose security question"));
    }

    private void setEvents() {
        NewSecurityQuestionsAdapter adapter = new NewSecurityQuestionsAdapter(context, mDataList);
        mSecurityQuestionListView.setAdapter(adapter);
        mSecurityQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = new JSONObject();
                try {
                    object.put("id", mDataList.get(position).getId());
                    object.put("name", mDataList.get(position).getName());
                    object.put("image", mDataList.get(position).getImage());
                    // The sheet closes only after the listener returns without throwing.
                    dataListener.Data(object);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
