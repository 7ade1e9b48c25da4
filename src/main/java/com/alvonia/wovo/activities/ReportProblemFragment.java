/*
 * Builds a "report a problem" form: a spinner of company modules read from a JSON string on the
 * host's company model, a required description and an optional image attachment. A picked image is
 * decoded, recompressed as JPEG and kept as Base64 together with its MIME type and display name.
 * Submitting passes the text, attachment, MIME type and chosen module to a presenter. The
 * presenter reports back through the view callbacks for progress, errors and success. The host
 * must implement OnFragmentInteractionListener, or onAttach throws. It must also be a
 * HelpReportActivity, which onCreateView casts to.
 */
package com.alvonia.wovo.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.presenter.ReportProblemPresenter;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IReportProblemView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activities that contain this fragment must implement the
 * {@link ReportProblemFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ReportProblemFragment extends Fragment implements View.OnClickListener, IReportProblemView {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the picker launched in onClick; onActivityResult ignores results carrying
     * any other code.
     */
    private final int PICKFILE_RESULT_CODE = 9009;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private TextView problemTextView;
    private Spinner problemSpinner;
    private TextView descriptionTextView;
    private EditText descriptionEditText;
    private ImageView paperClipAttachment;
    private TextView fileNameTextView;
    private Button reportBtn;
    /**
     * Base64 of the picked image re-encoded as JPEG. It stays null until a pick succeeds and goes
     * back to null when a later pick fails.
     */
    private String attachmentBase64;
    private String fileMimeType;
    /**
     * Display name of the last picked file. A URI whose scheme is neither content nor file leaves
     * the earlier name in place.
     */
    private String fileName = null;
    /**
     * Modal progress dialog shown and hidden by setProgressBarVisibility at the presenter's
     * request.
     */
    private CustomProgress progressBar;
    private ReportProblemPresenter reportProblemPresenter;

    public ReportProblemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReportProblemFragment.
     */
    public static ReportProblemFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments bundle, so onCreate can read them back even after
        // the fragment is recreated.
        ReportProblemFragment fragment = new ReportProblemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The presenter is created here, before the view exists, and holds this fragment as its
        // view for callbacks.
        reportProblemPresenter = new ReportProblemPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_report_problem, container, false);
        problemTextView = mView.findViewById(R.id.whereProblemOccurTextView);
        problemSpinner = mView.findViewById(R.id.whereProblemSpinner);
        // The spinner must be found before this call, because setCompanyModules attaches the
        // adapter to it.
        setCompanyModules(((HelpReportActivity) getActivity()).getCompanyModel());
        descriptionTextView = mView.findViewById(R.id.bulkTextView);
        descriptionEditText = mView.findViewById(R.id.bulkTextEdit);
        paperClipAttachment = mView.findViewById(R.id.reportProblemPaperClip);
        fileNameTextView = mView.findViewById(R.id.reportProblemFileTextView);
        // The file name stays hidden until an attachment has been picked successfully.
        fileNameTextView.setVisibility(View.INVISIBLE);
        reportBtn = mView.findViewById(R.id.messageSubmit);
        progressBar = new CustomProgress();
        // The progress dialog cannot be cancelled by the user, so it stays until the presenter
        // asks to hide it.
        progressBar.setCancelable(false);
        initText();
        initListeners();
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String language = prefs.getString("current_language", "en-US");
        // The default "en-US" has no "my", so the font replacement runs only when the stored
        // language code contains it.
        if(language.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) mView);
        }
        return mView;
    }

    /**
     * Reads "moduleName" from each object in the JSON array. For example,
     * [{"moduleName":"A"},{"moduleName":"B"}] gives two spinner entries, A and B. A JSON error is
     * printed and leaves the spinner without an adapter.
     */
    private void setCompanyModules(CompanyModel companyModel) {
        String moduleJson = companyModel.getModule();
        ArrayList<String> modules = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(moduleJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                modules.add(jsonArray.getJSONObject(i).getString("moduleName"));
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, modules) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The preference is read again for every row, so a language change shows up
                    // the next time a row is drawn.
                    View view = super.getView(position, convertView, parent);
                    SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                    String language = prefs.getString("current_language", "en-US");
                    if(language.contains("my")){
                        ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Zawgyi-One-20051130.ttf"));
                    }
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                    String language = prefs.getString("current_language", "en-US");
                    if(language.contains("my")){
                        ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Zawgyi-One-20051130.ttf"));
                    }
                    return view;
                }
            };
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            problemSpinner.setAdapter(arrayAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initText() {
        problemTextView.setText(ResourceUtility.getString("supportWhereproblemTxt","Where did the problem occur?"));
        descriptionTextView.setText(ResourceUtility.getString("description","Description").toUpperCase());
        reportBtn.setText(ResourceUtility.getString("reportTxt","Report").toUpperCase());
    }

    private void initListeners() {
        paperClipAttachment.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
    }

    /**
     * Forwards a URI to the host activity, but only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that no callback reaches an activity the fragment has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reportProblemPaperClip:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                startActivityForResult(intent, PICKFILE_RESULT_CODE);
                break;
            case R.id.messageSubmit:
                // isEmpty rejects only zero-length text, so a description made only of spaces
                // still passes.
                if (descriptionEditText.getText().toString().isEmpty()) {
                    descriptionEditText.setError(ResourceUtility.getString("blankFieldTxt","This field cannot be blank"));
                    return;
                }
                // The attachment and MIME type are null when no file has been picked. They keep
                // the last successful pick, and a failed pick clears them.
                reportProblemPresenter.submitReport(descriptionEditText.getText().toString(), attachmentBase64, fileMimeType, problemSpinner.getSelectedItem().toString());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICKFILE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A result without data makes getData return null, and the resulting exception
                    // ends in the catch below, which clears the attachment.
                    Uri uri = data.getData();
                    String uriString = uri.toString();
                    File myFile = new File(uriString);
                    String filePath = myFile.getAbsolutePath();

                    // For content URIs the name comes from the provider's display-name column. For
                    // file URIs it is the last path segment.
                    if (uriString.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (uriString.startsWith("file://")) {
                        fileName = myFile.getName();
                    }
                    // The MIME type comes from the content resolver and may be null if the
                    // provider reports none.
                    fileMimeType = getMimeType(uri);
                    // Every attachment is decoded as an image. A non-image gives a null bitmap,
                    // and encodeImage then throws, and the catch below drops the attachment.
                    Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
                    attachmentBase64 = encodeImage(bitmap);
                    //display file name to user
                    fileNameTextView.setVisibility(View.VISIBLE);
                    // The name is shown only after the encoding above succeeded; a throw skips
                    // straight to the catch.
                    fileNameTextView.setText(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    attachmentBase64 = null;
                    fileMimeType = null;
                    // Hiding the label keeps the screen consistent with the cleared attachment
                    // fields.
                    fileNameTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Uses the application context's resolver, so it works without the fragment being attached. It
     * returns null when there is no resolver or no known type.
     */
    public static String getMimeType(Uri uri) {
        ContentResolver cr = WovoApplication.getInstance().getContext().getContentResolver();
        return cr != null ? cr.getType(uri) : null;
    }


    /**
     * Compresses at JPEG quality 100, then Base64-encodes with DEFAULT flags, which break the
     * output into lines. A null bitmap makes compress throw.
     */
    private String encodeImage(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        return encImage;

    }

    private String encodeImage(String path) {
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        return encImage;
    }

    /**
     * Only VISIBLE and INVISIBLE are handled; GONE and any other value are ignored. Before
     * onCreateView has run, progressBar is null and the call does nothing.
     */
    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar == null)
            return;
        if (visibility == View.VISIBLE) {
            progressBar.show(getActivity().getSupportFragmentManager(), "");
        } else if (visibility == View.INVISIBLE) {
            progressBar.dismiss();
        }
    }

    /**
     * Shows the error text through DialogUtility's relogin dialog, with a localized "Error" title.
     */
    @Override
    public void onError(String error) {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onRelogin(getActivity(), error, ResourceUtility.getString("Error", "Error"));
    }

    /**
     * Passes the retry text to the presenter, which owns how the connection-failure dialog is
     * shown.
     */
    @Override
    public void onConnectionFailedError(String tryAgain) {
        DialogUtility dialogUtility = new DialogUtility();
        reportProblemPresenter.showConnectionFailedError(getActivity(), tryAgain);
    }

    /**
     * Hands the server's message back to the presenter along with the current activity for
     * display.
     */
    @Override
    public void onServerError(String errorMessage) {
        reportProblemPresenter.onServerError(getActivity(), errorMessage);
    }

    /**
     * Confirms success with DialogUtility's onNormalDialogActivityFinish dialog, using the
     * localized "Report Submitted!" header.
     */
    @Override
    public void reportSubmitted() {
        DialogUtility dialogUtility = new DialogUtility();
        dialogUtility.onNormalDialogActivityFinish(getActivity(), ResourceUtility.getString("reportSubmitHeaderTxt","Report Submitted!"));
    }
}
