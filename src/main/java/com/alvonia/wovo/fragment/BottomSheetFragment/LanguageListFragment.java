/*
 * Shows a list of languages in an expanded bottom sheet, highlights the one saved in preferences,
 * and returns the user's pick to the hosting context. newInstance puts the list into the fragment
 * arguments, and onCreate reads it back. onCreateView builds the RecyclerView adapter with this
 * fragment as its selection callback. A tap on a row only records selectedLanguageModel. The
 * action button forwards it to the LanguageSelectionListener and dismisses the sheet, and does
 * nothing while no language has been recorded.
 */
package com.alvonia.wovo.fragment.BottomSheetFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.LanguageListAdapter;
import com.alvonia.wovo.fragment.NewRegisterPresenter;
import com.alvonia.wovo.model.LanguageModel;
import com.alvonia.wovo.presenter.LoginPresenterImpl;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

public class LanguageListFragment extends BottomSheetDialogFragment implements LanguageListAdapter.OnLanguageSelectedListener {

    /**
     * This is the Bundle key under which newInstance stores the list and onCreate reads it.
     */
    private static final String ARG_LANGUAGES = "languages";
    private List<LanguageModel> languageList;
    private LanguageSelectionListener listener;
    private LanguageModel selectedLanguageModel;
    private BottomSheetBehavior<View> bottomsheetBehavior;
    private View view;

    /**
     * The host context must implement this interface to receive the chosen language.
     */
    public interface LanguageSelectionListener {
        void onLanguageSelected(LanguageModel language);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement LanguageSelectionListener throws
        // ClassCastException, so the hosting activity must implement it.
        if (context instanceof LanguageSelectionListener) {
            listener = (LanguageSelectionListener) context;
        } else {
            throw new ClassCastException(context + " must implement LanguageSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, languageList stays null and preselectLanguage throws on its size
        // call, so create the fragment through newInstance.
        if (getArguments() != null) {
            languageList = (ArrayList<LanguageModel>) getArguments().getSerializable(ARG_LANGUAGES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_language_bottomsheet, container, false);

        ImageView closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> dismiss());

        //Init RecyclerView
        RecyclerView languageRecyclerView = view.findViewById(R.id.language_recyclerview);
        LanguageListAdapter languageListAdapter = new LanguageListAdapter(languageList, this::onLanguageSelected);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        languageRecyclerView.setAdapter(languageListAdapter);
        // This runs after the adapter is attached so the saved language's row can be selected and
        // scrolled into view.
        preselectLanguage(languageListAdapter,languageRecyclerView);// Select the saved language

        //Button Action
        Button actionButton = view.findViewById(R.id.action_button);

        TextView languageHeaderTV = view.findViewById(R.id.languageHeaderTV);
        languageHeaderTV.setText(ResourceUtility.getString("languageTxt","Language"));

        TextView selectTitleTV = view.findViewById(R.id.action_button);
        selectTitleTV.setText(ResourceUtility.getString("select","Select"));

        actionButton.setOnClickListener(v -> {
            // The non-short-circuit & evaluates both null checks and gives the same result as &&
            // here. Both the listener and a recorded choice are required.
            Boolean methodCallCondition = (listener != null) & (selectedLanguageModel != null );
            if(methodCallCondition)
            {
                    listener.onLanguageSelected(selectedLanguageModel);
                    dismiss();
            }
        });
        return view;
    }


    private void preselectLanguage(LanguageListAdapter languageListAdapter,RecyclerView recyclerView) {
        // Find the saved language code in the list
        Context context= WovoApplication.getInstance().getContext();
        SharedPreferences pref = context.getSharedPreferences("keepLogged", Context.MODE_PRIVATE);

        // The saved code defaults to en-US, matching ignores case, and the first match wins.
        // Example: a saved "EN-us" against the codes [fr-FR, en-US] gives position 1, which is
        // selected and scrolled to. With no match the position stays -1 and nothing is selected.
        String currentLanguageCode = pref.getString("current_language","en-US");
        int selectedPosition = -1;
        for(int i=0; i<languageList.size();i++){
            if(languageList.get(i).languageCode.equalsIgnoreCase(currentLanguageCode)){
                selectedPosition = i;
                break;
            }
        }
        if(selectedPosition!=-1){
            languageListAdapter.selectItem(selectedPosition);
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's root view sits directly inside the sheet container, so its parent carries
        // the BottomSheetBehavior. Setting it to expanded opens the sheet at full height.
        bottomsheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomsheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onStart() {
        super.onStart();
        View bottomSheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Add margin to the top of the bottom sheet
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomSheet.getLayoutParams();
            // A 16dp gap is left above the sheet; the margin must be set in pixels.
            layoutParams.topMargin = dpToPx(16); // Convert dp to pixels
            bottomSheet.setLayoutParams(layoutParams);
        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The result is dp times the screen density, rounded. For example, 16dp at density 2.75
        // gives 44 pixels.
        return Math.round((float) dp * density);
    }

    @Override
    public void onLanguageSelected(LanguageModel language) {
        // This only records the choice; the host receives it when the action button is pressed.
        selectedLanguageModel = language;
    }


    /**
     * The list is stored under ARG_LANGUAGES in the arguments Bundle, which the fragment reads
     * back in onCreate.
     */
    public static LanguageListFragment newInstance(ArrayList<LanguageModel> languages, LoginPresenterImpl mLoginPresenter) {
        LanguageListFragment fragment = new LanguageListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LANGUAGES, languages);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This builds the same arguments as the LoginPresenterImpl overload.
     */
    public static LanguageListFragment newInstance(ArrayList<LanguageModel> languages, NewRegisterPresenter mRegisterPresenter) {
        LanguageListFragment fragment = new LanguageListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LANGUAGES, languages);
        fragment.setArguments(args);
        return fragment;

    }


}
