/*
 * Shows the "My Company" grid of module buttons inside HomeActivity. onCreateView inflates the
 * layout, binds the views, sets the localized labels and greys out modules the host marks as
 * disabled. It then sets the toolbar title and wires the click listeners. Newsletter, survey,
 * calendar, broadcast and payslip replace the content of frame_container with another fragment on
 * the back stack and retitle the toolbar, while FAQ and documents start separate activities. The
 * fragment keeps the broadcast fragment it opened so the host can forward full-screen back presses
 * to it.
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;
import com.alvonia.wovo.model.CompanyModulesModel;
import com.alvonia.wovo.util.ResourceUtility;

public class CompanyFragment extends Fragment {


    ImageButton surveyBtn, newsletterBtn, calendarBtn, broadcastBtn,payslipBtn, faqBtn, documentsBtn, aboutBtn, policiesBtn;
    LinearLayout linearLayPayslip;
    /**
     * Holds the BroadcastFragment created by the most recent broadcast click; it stays null until
     * that button is first used.
     */
    BroadcastFragment broadcastFragment;
    TextView newsletterTextView,payslipTextView,faqTextView,documentsTextView,surveyTextView,calendarTextView,broadcastTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_company, container, false);
        surveyBtn = (ImageButton) view.findViewById(R.id.surveyButton);
        newsletterBtn = (ImageButton) view.findViewById(R.id.NewsLetterBtn);
        calendarBtn = (ImageButton) view.findViewById(R.id.calBtn);
        payslipBtn = (ImageButton) view.findViewById(R.id.paySlipBtn);
        faqBtn = (ImageButton) view.findViewById(R.id.faqBtn);
        documentsBtn = (ImageButton) view.findViewById(R.id.documentsButton);
        broadcastBtn = (ImageButton) view.findViewById(R.id.broadcastBtn);
        newsletterTextView=(TextView) view.findViewById(R.id.newsletterTextview);
        payslipTextView=(TextView) view.findViewById(R.id.payslipTextview);
        faqTextView=(TextView) view.findViewById(R.id.faqTextview);
        documentsTextView=(TextView) view.findViewById(R.id.documentsTextview);
        surveyTextView=(TextView) view.findViewById(R.id.surveyTextview);
        calendarTextView=(TextView) view.findViewById(R.id.calendarTextview);
         broadcastTextView=(TextView) view.findViewById(R.id.broadcastTextview);
        linearLayPayslip=(LinearLayout) view.findViewById(R.id.linearLayPayslip);
        initText();
        // Modules are disabled before listeners are attached; a disabled button delivers no
        // clicks, so its listener never fires.
        enableDisableModules();
        if (getActivity() != null) {
            // The title is set only when the host is a HomeActivity; other hosts keep their
            // current toolbar title.
            if (getActivity() instanceof HomeActivity) {

                ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("myCompanyTxt", "My Company"));
            }
        }
        initListeners();
        return view;
    }
    private void initText(){
        newsletterTextView.setText(ResourceUtility.getString("newsletterTxt","Newsletter"));
        faqTextView.setText(ResourceUtility.getString("faqTxt","FAQ"));
        payslipTextView.setText(ResourceUtility.getString("payslipsTxt","Payslips"));
        documentsTextView.setText(ResourceUtility.getString("documentTxt","Document"));
        surveyTextView.setText(ResourceUtility.getString("surveyTxt","Survey"));
        calendarTextView.setText(ResourceUtility.getString("calendarTxt","Calendar"));
        broadcastTextView.setText(ResourceUtility.getString("broadcast","Broadcast"));


    }
    /**
     * Reads the module array from the host; a null array leaves every button enabled, and only
     * entries whose isEnabled is false are passed on by claim name.
     */
    private void enableDisableModules() {
        if (((HomeActivity) getActivity()).getCompanyModeules() != null) {
            CompanyModulesModel[] companyModeules = ((HomeActivity) getActivity()).getCompanyModeules();
            for (int i = 0; i < companyModeules.length; i++) {
                if (!companyModeules[i].isEnabled()) {
                    greyOut(companyModeules[i].getClaimName());
                }
            }
        }
    }





    /**
     * Maps a claim name to its buttons by exact, case-sensitive match; "MyCompany" disables both
     * FAQ and documents, and any unmatched name is ignored.
     */
    private void greyOut(String claimName) {

        switch(claimName) {

            case "Payslip":
                payslipBtn.setEnabled(false);
                grayOut(payslipBtn);

                break;
            case "Newsletter":
                newsletterBtn.setEnabled(false);
                grayOut(newsletterBtn);
                break;


            case"Survey":
                surveyBtn.setEnabled(false);
                grayOut(surveyBtn);
                break;

           case "Calendar":
                calendarBtn.setEnabled(false);
                grayOut(calendarBtn);
                break;

           case"Broadcast":
                broadcastBtn.setEnabled(false);
                grayOut(broadcastBtn);
                break;

           case "MyCompany":
                faqBtn.setEnabled(false);
                grayOut(faqBtn);
                documentsBtn.setEnabled(false);
                grayOut(documentsBtn);
                break;
            default:
                break;

        }
    }

    /**
     * Casts the view to ImageView and applies wfcBGGrey with SRC_IN, so every opaque pixel of the
     * icon becomes that grey while transparent areas stay transparent.
     */
    public void grayOut(View view)
    {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ((ImageView)view).setColorFilter(getActivity().getResources().getColor(R.color.wfcBGGrey), PorterDuff.Mode.SRC_IN);
    }

    private void initListeners() {
        newsletterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding the replace to the back stack means Back restores this grid, and because
                // its view is rebuilt, onCreateView sets the "My Company" title again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame_container, new NewsLetterFragment())
                        .commit();
                ((HomeActivity)getActivity()).setToolbarTitle(ResourceUtility.getString("newsletterTxt", "Newsletter"));

            }
        });

        surveyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame_container, new SurveyFragment())
                        .commit();
                ((HomeActivity)getActivity()).setToolbarTitle(ResourceUtility.getString("surveyTxt", "Survey"));
            }
        });

        calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame_container, new CalFragment())
                        .commit();
                ((HomeActivity)getActivity()).setToolbarTitle(ResourceUtility.getString("calendarTxt", "Calendar"));

            }
        });

        broadcastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "BROADCAST_TAG" tag lets the fragment manager find this instance by tag, and
                // the field keeps it for onBackPressedFullScreen.
                broadcastFragment=new BroadcastFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame_container, broadcastFragment, "BROADCAST_TAG")
                        .commit();
                ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("broadcast", "Broadcast"));
            }
        });

        payslipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // PayslipActivity is placed into the container here as a fragment, on the back
                // stack like the other modules.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame_container, new PayslipActivity())
                        .commit();
                ((HomeActivity) getActivity()).setToolbarTitle(ResourceUtility.getString("payslipsTxt", "Payslips"));
            }
        });

        faqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The host's company id string is parsed to an int for the "companyid" extra; a
                // non-numeric id throws NumberFormatException, and the FAQ screen does not open.
                startActivity(new Intent(getActivity(), FAQActivity.class).putExtra("companyid", Integer.parseInt(((HomeActivity) getActivity()).companyModel.getId())));
            }
        });

        documentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MyCompanyActivity with no extras.
                startActivity(new Intent(getActivity(), MyCompanyActivity.class));
            }
        });
    }

    /**
     * Forwards a full-screen back press to the last broadcast fragment opened here; it does
     * nothing if broadcast was never opened.
     */
    public void onBackPressedFullScreen() {
        if (broadcastFragment != null) {
            broadcastFragment.onBackPressedFullScreen();
        }
    }

}
