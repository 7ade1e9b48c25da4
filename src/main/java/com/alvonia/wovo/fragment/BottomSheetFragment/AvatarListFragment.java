/*
 * Shows a bottom sheet with a grid of avatars and reports the tapped one to a caller-supplied
 * listener as JSON. The constructor stores the avatar list and the listener. onCreateView inflates
 * the layout, looks up the views, then binds an adapter over that same list and attaches the click
 * handler. On a tap, the item at the clicked position is packed into a JSONObject under the
 * employeeLogo and employeeLogoId keys, handed to the listener, and the sheet closes.
 */
package com.alvonia.wovo.fragment.BottomSheetFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.adapters.UserAvatarAdapter;
import com.alvonia.wovo.interfaces.IJSONDataListener;
import com.alvonia.wovo.model.UserAvatarModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvatarListFragment extends BottomSheetDialogFragment {
    private TextView mTitleTextView;
    private ArrayList<UserAvatarModel> mUserAvatarData;
    private GridView mUserAvatarGridListView;
    private IJSONDataListener mDataListener;
    private Context context;

    /**
     * The list reference is shared by the grid adapter and the click handler, so a grid position
     * indexes straight into this list.
     */
    public AvatarListFragment(ArrayList<UserAvatarModel> mUserAvatarData, IJSONDataListener dataListener) {
        this.mUserAvatarData = mUserAvatarData;
        this.mDataListener = dataListener;
    }

    /**
     * The no-argument form starts with an empty list and no listener, so the grid has no items to
     * show.
     */
    public AvatarListFragment() {
        this(new ArrayList<>(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept for setEvents, which builds the adapter with it. onAttach runs
        // before onCreateView, so the context is set by then.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avater_list, container, false);
        init(view);
        setEvents();
        return view;
    }

    private void init(View view) {
        mTitleTextView = view.findViewById(R.id.avatarTitleTextView);
        mUserAvatarGridListView = view.findViewById(R.id.userAvatarGridView);
    }

    private void setEvents() {
        UserAvatarAdapter userAvatarAdapter = new UserAvatarAdapter(context, mUserAvatarData);
        mUserAvatarGridListView.setAdapter(userAvatarAdapter);
        mUserAvatarGridListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    JSONObject object = new JSONObject();
                    // Both values come from the item at the clicked position i. Any exception
                    // while building or delivering the object is printed, and the sheet stays
                    // open, because dismiss only runs after the listener call returns.
                    object.put("employeeLogo", mUserAvatarData.get(i).getImage());
                    object.put("employeeLogoId", mUserAvatarData.get(i).getId());
                    mDataListener.Data(object);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
