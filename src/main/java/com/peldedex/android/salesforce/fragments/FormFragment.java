/*
 * Renders a stored form's JSON definition one section at a time, collects the answers into a
 * temporary answer store, and on Save writes them to a survey record and starts the upload tasks.
 * onCreateView reads the arguments and starts CheckSurveyRespondentTask, which runs LoadJsonTask;
 * that task splits the JSON into page strings and then calls doPaging and generateFields for the
 * first section. generateFields posts one generateField call per question, and each call builds
 * the views, a FormGenerator, ViewPage entries, validators and skip rules. The static pageNo and
 * index pick the section shown, and the parallel lists mCurrentViews and mViewPageList describe
 * it. Next and Save run validateForm on the current section before moving on or starting
 * SaveDataTask, and the host activity must implement Callbacks.
 */
package com.peldedex.android.salesforce.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.GlobalVar;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Answer;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.QuestionSkip;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.Survey;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.model.ViewPage;
import com.peldedex.android.salesforce.sync.SyncHelper;
import com.peldedex.android.salesforce.ui.BaseActivity;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.ui.MainActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.DateUtils;
import com.peldedex.android.salesforce.util.FormGenerator;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LUtils;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.SynchronizeData;
import com.peldedex.android.salesforce.validator.Field;
import com.peldedex.android.salesforce.validator.ValidatorForm;
import com.peldedex.android.salesforce.validator.validations.Contains;
import com.peldedex.android.salesforce.validator.validations.EndsWith;
import com.peldedex.android.salesforce.validator.validations.Equal;
import com.peldedex.android.salesforce.validator.validations.Greater;
import com.peldedex.android.salesforce.validator.validations.InRange;
import com.peldedex.android.salesforce.validator.validations.IsEmail;
import com.peldedex.android.salesforce.validator.validations.Less;
import com.peldedex.android.salesforce.validator.validations.NotContains;
import com.peldedex.android.salesforce.validator.validations.NotEqual;
import com.peldedex.android.salesforce.validator.validations.NotValue;
import com.peldedex.android.salesforce.validator.validations.StartsWith;
import com.peldedex.android.salesforce.validator.validations.Value;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that renders a form page by page from its JSON definition. The form id,
 * name and respondent are passed in the fragment arguments.
 */
public class FormFragment extends Fragment implements View.OnClickListener {

    private View mProgress;
    /**
     * pageNo is a position in jsonPageList and index is a section within that page. Both are
     * static, so every instance of this fragment shares them. onSaveInstanceState writes them to
     * the activity intent and onResume reads them back.
     */
    private static int pageNo = 0;
    private static int index = 0;

    /**
     * A no-op Callbacks used before attach and after detach, so code calling mCallbacks never has
     * to check for null.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        public void onFormSubmitted(String message) {
        }

        public void onFragmentDetached(FormFragment fragment) {
        }

        public void onFragmentAttached(FormFragment form) {
        }
    };

    /**
     * Static, but onCreateView reloads it from the assets each time a view is created.
     */
    private static Typeface font_normal;
    /**
     * FormUploadTask and DocumentUploadTask clear these fields in onPostExecute, so a non-null
     * value means a task was started and has not yet reported back.
     */
    private FormUploadTask mFormUploadTask;
    private DocumentUploadTask mDocumentUploadTask;
    private String formId, formName;
    /**
     * SaveDataTask.onPostExecute sets this on the non-"10988" path, and the Save button starts a
     * new SaveDataTask only while it is false.
     */
    private boolean saveclicked = false;
    private LayoutInflater mLayoutInflater;
    private LinearLayout linearContainer;
    private TextView mFormNameText;
    /**
     * mainViewArray holds the generators built from pages listed in mainJsonPageList, and
     * viewArray holds every generator. SaveDataTask uses membership in mainViewArray to add the "
     * main" tag and, for form "101", to pick pRespondentId.
     */
    private List<FormGenerator> mainViewArray;
    private List<FormGenerator> viewArray;
    /**
     * totalPages is written by LoadJsonTask from jsonPageList's size. sections is the section
     * count of the page generateFields last read, and a page with no "section" array counts as 1.
     */
    private long totalPages = 0;
    private int sections = 1;
    /**
     * Each page is kept as its JSON text, in load order. mainJsonPageList also holds that text for
     * pages taken from "main" or from a form with no subform, and generateFields tests membership
     * by string equality.
     */
    private List<String> jsonPageList;
    private List<String> mainJsonPageList;
    /**
     * Read from the "askrespondent" argument: 2 loads main then subform pages, 1 loads subform
     * pages only, and any other value loads the whole JSON.
     */
    private int askRespondentIndicators = 0;
    private String mUserId;
    private String mUserName = "";
    private String mCustomerString = "";
    private String mJsonString;
    /**
     * Reset to true for each question and set to false when the question has enabled "0". It is
     * passed to FormGenerator.setTaskStatus.
     */
    private boolean mEditing = true;
    private int mCustomerId;
    private boolean mHasQuestion;
    /**
     * Taken from the "age" argument and compared by isSkipped against the numbers in "mAge" skip
     * rules.
     */
    private double mAge = 0;
    boolean mIsvisible = false;
    boolean mDisabled = false;
    /**
     * Counts Prev presses. validateForm calls getVisibleView only once this is above 0, so the
     * ViewPage flags are resynced with the skip views after going back.
     */
    int backcount = 0;
    /**
     * Set when Save starts. The gesture handler then stops restoring the buttons and stops
     * re-registering the layout listener.
     */
    private boolean mGesturesDone = false;

    /**
     * First set from DataUtil.getRespondent, then replaced by the survey id that SaveDataTask
     * inserts or finds. That id is passed with every saved answer.
     */
    private long mRespondentSurveyId;

    private Button mBtnNext, mBtnPrev, mBtnSave;
    private View mContainer;
    private ScrollView mFormScroller;
    Intent intent;
    LUtils mLUtils;
    Device mDevice;
    String mModel = null;

    /**
     * Posts the staggered field building, the Snackbars raised from background threads and the
     * document upload retries to the thread that created it.
     */
    private Handler mHandler = new Handler();
    private Account mSyncAccount;
    private User mUser;
    private SaleLead mLead;
    private Bundle bundle;
    private Customer mCustomer;
    private Context mContext;
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Rebuilt by setSkipParentView on each checkSkips call. It is a copy of mSkips entries that
     * carries each entry's parent question layout.
     */
    private List<QuestionSkip> skipList;
    /**
     * After onCreateView with arguments, both are non-null, and a missing argument becomes "".
     */
    private String respondentId;
    private String pRespondentId;

    private String mEndTime;
    private String mStartTime;
    private int mSurveyId;
    /**
     * Replaced for each section in generateFields and filled by setValidations from generateField.
     * Next and Save require isValid() before validateForm runs.
     */
    private ValidatorForm mCurrentValidatorForm;
    /**
     * mCurrentViews and mViewPageList are filled together in generateField, one entry per input
     * view, so entry i of each describes the same view. validateForm reads them by a shared index.
     */
    private List<View> mCurrentViews;
    private List<Answer> mAnswerArray;
    /**
     * The skip entries of every question in the current section, accumulated in order and cleared
     * by generateFields.
     */
    private List<QuestionSkip> mSkips;
    /**
     * Collects the error lines from validateForm and isValidAnswer for one validation run.
     * validateForm resets it to "" at the start.
     */
    private String ERROR_MESSAGE;
    private List<ViewPage> mViewPageList;
    private boolean mSkipped = false;
    /**
     * 1 marks a required question, with a red asterisk, validators and empty checks. 2 is forced
     * for the listed question ids when the customer already has the matching attachment, which
     * drops the asterisk and skips the mandatory checks.
     */
    private int mIsMandatory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for generateField, which inflates each question layout with it.
        mLayoutInflater = getActivity().getLayoutInflater();
    }

    /**
     * Hides the paging buttons while the soft keyboard is up and restores them through doPaging
     * once it closes. The gesture detector below registers this listener again, once, until Save
     * has removed it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mFormScroller.getWindowVisibleDisplayFrame(r);
            int screenHeight = mFormScroller.getRootView().getHeight();
            //r.bottom is the position above soft keypad or device button.
            //if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            // The keyboard counts as shown when it covers more than 15% of the root height. For
            // example, with a 2000 px root and a visible bottom of 1400, 600 > 300 hides the
            // buttons, while a 100 px navigation bar (100 < 300) lets doPaging restore them.
            if (keypadHeight > screenHeight * 0.15) {
                mBtnNext.setVisibility(View.GONE);
                mBtnPrev.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.GONE);
            } else {
                doPaging();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        final String appName = getActivity().getResources().getString(R.string.app_name);
        setHasOptionsMenu(true);
        setRetainInstance(false);
        mContext = getActivity().getApplicationContext();
        // Temp answers saved by earlier sections or sessions are loaded now. generateField reloads
        // them for each question so it sees inserts made by validateForm.
        PrefUtils.setDocTypeFound(mContext, false);
        mAnswerArray = DataUtil.getTemp(getActivity());

        if (getActivity().getIntent().getExtras() != null) {
            // An intent extra "customerid" wins, and the stored preference is the fallback both as
            // the extra's default and when the intent has no extras.
            mCustomerId = getActivity().getIntent().getIntExtra("customerid", PrefUtils.getCustomerId(getActivity()));
        } else {
            mCustomerId = PrefUtils.getCustomerId(getActivity());
        }

        mCustomer = DataUtil.getCustomer(getActivity(), mCustomerId);
        int lead_id = PrefUtils.getLeadId(getActivity());
        mLead = DataUtil.getLead(getActivity(), lead_id);
        mUser = DataUtil.getUser(getActivity());
        // Expected keys are "formId", "name", "current" (respondent), "parent", "surveyid", "age",
        // "askrespondent" and, for skip rules, "sex".
        bundle = getArguments();

        if (bundle != null) {
            formId = bundle.getString("formId");
            if (bundle.containsKey("name")) {
                formName = bundle.getString("name");
            }

            respondentId = bundle.getString("current");
            if (respondentId == null) {
                respondentId = "";
            }

            pRespondentId = bundle.getString("parent");
            if (pRespondentId == null) {
                pRespondentId = "";
            }

            // "surveyid" is a string argument parsed to int, so a non-numeric value throws here.
            if (bundle.containsKey("surveyid"))
                mSurveyId = Integer.parseInt(bundle.getString("surveyid"));

            if (bundle.containsKey("age"))
                mAge = bundle.getDouble("age");

            // The customer id as text, later passed to SynchronizeData.uploadJson.
            mCustomerString = Integer.toString(mCustomerId);

            if (bundle.containsKey("askrespondent")) {
                askRespondentIndicators = bundle.getInt("askrespondent");
            } else {
                askRespondentIndicators = 0;
            }
        }

        // Without a stored User, the id and login name come from preferences instead.
        if (mUser != null) {
            mUserId = Integer.toString(mUser.getUserId());
            mUserName = mUser.getLoginName();
        } else {
            mUserId = PrefUtils.getUserId(getContext());
            mUserName = PrefUtils.getUsername(getContext());
        }
        mLUtils = ((BaseActivity) getActivity()).getLUtils();
        mDevice = Android.getDeviceDetail(getActivity());
        try {
            // The device model is URL-encoded as UTF-8, and mModel stays null if encoding fails.
            mModel = URLEncoder.encode(mDevice.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Font path
        final String fontPath = "fonts/centurygothic/CenturyGothic.ttf";

        // Loading Font Face
        font_normal = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        getActivity().setTitle(appName);
        // Start time in getTime's format, stored with the survey by SaveDataTask.
        mStartTime = getTime();

        // mJsonString stays null when formId is empty or no stored form has that id.
        if (!TextUtils.isEmpty(formId)) {
            Form form = DataUtil.getForm(getActivity(), Integer.parseInt(formId));


            if (form != null) {
                mJsonString = form.getFormJson();
            }
        }

        mainJsonPageList = new ArrayList<>();
        jsonPageList = new ArrayList<>();
        // pageNo restarts at 0 but index keeps its static value unless saved state restores it.
        // onResume, which runs after this, then overwrites both from the activity intent.
        pageNo = 0;

        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", index);
            pageNo = savedInstanceState.getInt("pageNo", pageNo);
        }

        mProgress = view.findViewById(R.id.progress);
        mFormNameText = (TextView) view.findViewById(R.id.txt_form_name);
        final TextView respondentIdText = (TextView) view.findViewById(R.id.txt_respondent_id);
        mFormNameText.setTypeface(font_normal);

        mFormScroller = (ScrollView) view.findViewById(R.id.form_scroller);
        mFormScroller.scrollTo(0, 0);
        // Every touch goes to the gesture detector, and returning false leaves the ScrollView to
        // scroll as usual.
        mFormScroller.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mContainer = view.findViewById(R.id.container);

        linearContainer = (LinearLayout) view.findViewById(R.id.linear_container);
        mFormNameText.setText(formName);
        respondentIdText.setText(respondentId);
        mainViewArray = new ArrayList<>();
        viewArray = new ArrayList<>();

        // Starts the load chain: respondent lookup, then JSON parsing, then the first section. The
        // form body is built only after both tasks finish.
        CheckSurveyRespondentTask respondentTask = new CheckSurveyRespondentTask();
        respondentTask.execute();

        mBtnSave = (Button) view.findViewById(R.id.btnSave);
        mBtnSave.setTypeface(font_normal);
        mBtnPrev = (Button) view.findViewById(R.id.btnPrev);
        mBtnPrev.setTypeface(font_normal);
        mBtnNext = (Button) view.findViewById(R.id.btnNext);
        mBtnNext.setTypeface(font_normal);
        mBtnSave = (Button) view.findViewById(R.id.btnSave);

        mBtnNext = (Button) view.findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
        mBtnPrev.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        // All three buttons start hidden and the first doPaging call, from LoadJsonTask, decides
        // which to show.
        mBtnNext.setVisibility(View.GONE);
        mBtnPrev.setVisibility(View.GONE);
        mBtnSave.setVisibility(View.GONE);

        // Form "10988" labels Save with the quote string, and the clock-in form labels it with its
        // own form name.
        if ("10988".equals(formId))
            mBtnSave.setText(getString(R.string.btn_quote));

        String clockIn = getString(R.string.cockin_form_name);
        if (TextUtils.equals(formName, clockIn)) {
            mBtnSave.setText(clockIn);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSyncAccount = AccountUtils.getSyncAccount(getContext());

        // A manual sync is requested each time the view is created, using the sync account.
        SyncHelper.requestManualSync(mSyncAccount, true);
        // Casting to Callbacks is assumed to succeed, because onAttach already rejected any other
        // activity.
        mCallbacks = (Callbacks) getActivity();

        ViewTreeObserver vto = mFormScroller.getViewTreeObserver();
        if (vto.isAlive()) {
            // Registers the keyboard listener, which hides or restores the paging buttons on every
            // layout pass.
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Attaching to an activity that does not implement Callbacks fails at once.
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mContext = activity.getApplicationContext();
        mCallbacks = (Callbacks) activity;
        mCallbacks.onFragmentAttached(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity() instanceof Callbacks)
            ((Callbacks) getActivity()).onFragmentDetached(this);

        // After detach, callbacks fall back to the no-op object, so a late upload result calls
        // nothing on the old activity.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Defaults of 0 mean a fresh intent opens the first section of the first page. Values
        // written by onSaveInstanceState bring back the last section shown.
        index = getActivity().getIntent().getIntExtra("index", 0);
        pageNo = getActivity().getIntent().getIntExtra("pageNo", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        args.putInt("index", index);
        args.putInt("pageNo", pageNo);

        // Mirrored into the activity intent so that onResume, which reads the intent rather than
        // the bundle, restores the same section.
        getActivity().getIntent().putExtra("index", index);
        getActivity().getIntent().putExtra("pageNo", pageNo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 2 is what onOptionsItemSelected matches to start doNavigate.
        MenuItem nav = menu.add(Menu.NONE, 2, 0, getString(R.string.menu_navigate));
        nav.setIcon(R.drawable.ic_navigate_white_24dp);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.LOGD("FormFragment", "Menu: " + item.getItemId());
        switch (item.getItemId()) {
            case 2:
                doNavigate(mCustomerId);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the Next, Previous and Save buttons for the current page.
     */
    private void doPaging() {

        // With one page of one section, only Save is shown. With zero pages (nothing parsed), no
        // button is shown. Otherwise Prev appears after the first section of page 0, Next appears
        // before the last section of the last page, and Save replaces Next there.
        if (totalPages <= 1 && index <= 0 && sections <= 1) {

            if (totalPages == 1) {
                mBtnPrev.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.VISIBLE);
            } else {
                mBtnPrev.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.GONE);
            }
        } else {
            // For example, with totalPages 3, pageNo 2, sections 2 and index 1: Prev shows because
            // pageNo is not 0, and Next hides and Save shows because this is the last section of
            // the last page.
            if (pageNo != 0 || index > 0) {
                mBtnPrev.setVisibility(View.VISIBLE);
            } else {
                mBtnPrev.setVisibility(View.GONE);
            }

            if ((pageNo != totalPages - 1) || index < sections - 1) {
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnSave.setVisibility(View.GONE);
            } else {
                mBtnNext.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the section chosen by pageNo and index, first moving across page edges by calling
     * itself. isBack is only passed through those calls. It returns without building anything if
     * the fragment is detached or pageNo is past the last page.
     */
    private void generateFields(boolean isBack) {
        if (!isAdded())
            return;

        try {
            // When pageNo has moved past the last page, nothing is rebuilt and the container,
            // already cleared by the caller, stays empty.
            if ((jsonPageList == null) || (jsonPageList.size() <= pageNo)) {
                return;
            }

            // Fresh per-section collections. The caller has already removed the old views, and the
            // generators in viewArray are kept across sections.
            mViewPageList = new ArrayList<>();
            mCurrentViews = new ArrayList<>();
            mCurrentValidatorForm = new ValidatorForm(getActivity());
            mSkips = new ArrayList<>();

            if (jsonPageList.size() > pageNo) {
                final String pageString = jsonPageList.get(pageNo);
                JSONObject mainObject = new JSONObject(pageString);
                JSONArray fieldArray;

                if (mainObject.has("section")) {
                    JSONArray sectionArray = mainObject.getJSONArray("section");
                    sections = sectionArray.length();

                    if (mainJsonPageList.contains(pageString)) {
                    }
                    // Going back from section 0 lands on section 0 of the previous page, not its
                    // last section. For example, pageNo 2 with index -1 becomes pageNo 1 with
                    // index 0 and rebuilds.
                    if (index < 0) {
                        index = 0;
                        pageNo = pageNo - 1;
                        LogUtils.LOGD("FormFragment", "Going Back");
                        generateFields(isBack);
                        return;
                    }

                    // Going past the last section moves to section 0 of the next page. For
                    // example, index 3 on a 3-section page 0 becomes pageNo 1 with index 0.
                    if (sectionArray.length() <= index) {
                        index = 0;
                        pageNo = pageNo + 1;
                        generateFields(isBack);
                        return;
                    }
                    fieldArray = sectionArray.getJSONObject(index).getJSONArray("questions");
                } else {
                    // A page without sections is one section, so Next or Prev moves to the next or
                    // previous page.
                    sections = 1;
                    if (index != 0) {
                        // For example, Next on such a page gives index 1, so pageNo goes up by one
                        // and index returns to 0. Prev gives -1, so pageNo goes down by one.
                        pageNo = pageNo + Integer.signum(index);
                        index = 0;
                        generateFields(isBack);
                        return;
                    }
                    fieldArray = mainObject.getJSONArray("questions");
                }

                if (getActivity() != null) {
                    mFormNameText.setText(getString(R.string.text_loading));
                    for (int j = 0; j < fieldArray.length(); j++) {
                        final JSONObject jsonObject = fieldArray.getJSONObject(j);
                        // True only for the last question, since j > length - 2 means j == length
                        // - 1. For 5 questions that is j = 4, posted at 40 ms, and it puts the
                        // form name back over the loading text.
                        final boolean finishedLoading = j > fieldArray.length() - 2;
                        // Each question is built on the handler 10 ms after the one before, so the
                        // section appears gradually. These runnables run after generateFields
                        // returns, so the caller's doPaging runs before the fields exist.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                generateField(jsonObject, mainJsonPageList.contains(pageString));
                                if (finishedLoading) {
                                    mFormNameText.setText(formName);
                                }
                            }
                        }, (j * 10));
                    }

                    // A section with no questions still counts as having content.
                    if ((fieldArray == null) || (fieldArray.length() == 0)) {
                        mHasQuestion = true;
                    }
                }
            }
        } catch (NullPointerException ex) {
            LogUtils.LOGE("FormFragment", "ERR: " + ex.getMessage());
        } catch (JSONException e) {
            LogUtils.LOGE("FormFragment", "JSON ERR: " + e.getMessage());
        } catch (Exception ex) {
            LogUtils.LOGE("FormFragment", ex.getMessage(), ex);
        }
    }


    /**
     * Turns one question object into a question layout with its input views. It registers a
     * FormGenerator and one ViewPage per view, adds EditText validators and evaluates skip rules,
     * then appends the layout to linearContainer. hasPageString records whether the page came from
     * mainJsonPageList.
     */
    private void generateField(JSONObject jsonObject, boolean hasPageString) {
        if (getActivity() == null) {
            return;
        }

        SpannableString mQuestionText = null;
        String mDescriptionText = "";
        String options = "";
        String answerString = "";
        long questionId = 0;
        String constraint = "";

        final View view = mLayoutInflater.inflate(R.layout.form_repeat_list_layout, linearContainer, false);

        final LinearLayout questionLayout = (LinearLayout) view.findViewById(R.id.question_layout);
        TextView questionText = (TextView) view.findViewById(R.id.txt_question);
        questionText.setTypeface(font_normal);
        final TextView tvDescription = (TextView) view.findViewById(R.id.txt_desc);
        ImageView imgInfo = (ImageView) view.findViewById(R.id.img_info);

        try {
            if (jsonObject.has("questionid")) {
                // Questions without "questionid" use 0, and any generator or saved answer with id
                // 0 then matches them.
                questionId = jsonObject.getLong("questionid");
            } else {
                questionId = 0;
            }

            try {
                if (jsonObject.has("mandatory")) {
                    // "mandatory" is stored as a string. If parsing fails, the error is logged and
                    // mIsMandatory keeps its value from the previous question.
                    mIsMandatory = Integer.parseInt(jsonObject.getString("mandatory"));
                }
            } catch (Exception ex) {
                LogUtils.LOGD("FormFragment", ex.getMessage());
            }

            if (jsonObject.has("visible"))
                mIsvisible = jsonObject.getString("visible").equals("1");

            try {
                // When the customer already has these attachments, the listed question ids get
                // level 2. A null mCustomer throws here and is only logged.
                if (!"".equals(mCustomer.getCertattachment())) {
                    if ((questionId == 391250l) || (questionId == 410200l) || (questionId == 531890l) ||
                            (questionId == 561170l) || (questionId == 570100l) || (questionId == 581350l) || (questionId == 591350l)) {
                        mIsMandatory = 2;
                    }
                }

                if (!"".equals(mCustomer.getKrapinattachment())) {
                    if ((questionId == 391350l) || (questionId == 351700l) ||
                            (questionId == 352700l) || (questionId == 353700l) || (questionId == 410400l) ||
                            (questionId == 354700l) || (questionId == 381804L) ||
                            (questionId == 592150l) || (questionId == 582150l) || (questionId == 561840l) ||
                            (questionId == 532500l) || (questionId == 512900) || (questionId == 511280)) {
                        mIsMandatory = 2;
                    }
                }
            } catch (Exception ex) {
                LogUtils.LOGD("FormFragment", ex.getMessage());
            }

            if (mIsMandatory == 1) {
                // The asterisk is the last character and gets the red span. For example, "Name"
                // becomes "Name *", with the span over index 5 to 6.
                SpannableString text = new SpannableString(jsonObject.getString("question") + " *");
                int start = text.length() - 1;
                int fin = text.length();
                text.setSpan(new ForegroundColorSpan(Color.RED), start, fin, 0);
                mQuestionText = text;
            } else if (mIsMandatory == 2) {
                mQuestionText = SpannableString.valueOf(jsonObject.getString("question"));
            } else {
                mQuestionText = SpannableString.valueOf(jsonObject.getString("question"));
            }

            if (jsonObject.has("desc")) {
                mDescriptionText = jsonObject.getString("desc");
            }

            if (jsonObject.has("options")) {
                options = jsonObject.getString("options");
            } else {
                options = "";
            }

            if (jsonObject.has("constraint")) {
                constraint = jsonObject.getString("constraint");
            } else {
                constraint = "";
            }

            mEditing = true;

            if (jsonObject.has("enabled")) {
                // enabled "0" disables the question. The flag is applied to the layout and to
                // mEditing after this block.
                mDisabled = jsonObject.getString("enabled").equals("0");
            }

            // Reloaded for each question so that answers stored by validateForm during this
            // session are seen. The first answer with this question id supplies the value, then
            // the loop breaks.
            mAnswerArray = DataUtil.getTemp(getActivity());
            for (Answer answer : mAnswerArray) {
                if (answer.getQuestionId() == questionId) {
                    answerString = answer.getAnswer();
                    if (answerString.length() > 0) {
                    }
                    LogUtils.LOGD("FormFragment", answer.getQuestionId() + " : " + answer.getAnswer());

                    // With a known customer, answers to the listed question ids are copied into
                    // the matching customer fields. The customer is written back through
                    // updateCustomer once for the matched answer.
                    if (mCustomerId != 0) {
                        if ((questionId == 241490l) || (questionId == 231490l)) {
                            mCustomer.setCustomername(answer.getAnswer());
                        }
                        if ((questionId == 241500l) || (questionId == 231505l)) {
                            mCustomer.setPhone(answer.getAnswer());
                        }
                        if (questionId == 231500l) {
                            mCustomer.setContactname(answer.getAnswer());
                        }
                        if (questionId == 231520l) {
                            mCustomer.setTown(answer.getAnswer());
                        }
                        if (questionId == 231500l) {
                            mCustomer.setOwner(answer.getAnswer());
                        }
                        if (questionId == 231515l) {
                            mCustomer.setBuilding(answer.getAnswer());
                        }
                        if (questionId == 231518l) {
                            mCustomer.setStreet(answer.getAnswer());
                        }
                        if (questionId == 231512l) {
                            mCustomer.setPostaladdress(answer.getAnswer());
                        }
                        if (questionId == 231560l) {
                            mCustomer.setEmail(answer.getAnswer());
                        }
                        if (questionId == 231720l) {
                            mCustomer.setCurrentsol(answer.getAnswer());
                        }
                        if (questionId == 231730l) {
                            mCustomer.setCompetition(answer.getAnswer());
                        }
                        if (questionId == 231735l) {
                            mCustomer.setProposedsol(answer.getAnswer());
                        }
                        if (questionId == 231740l) {
                            mCustomer.setComment(answer.getAnswer());
                        }

                        if (questionId == 231590l) {
                            mCustomer.setBusinesscategory(answer.getAnswer());
                        }

                        // A business-type answer is copied only when it is non-empty, so a blank
                        // answer does not overwrite a stored type.
                        if (((questionId == 231591l) || (questionId == 231592l) || (questionId == 231593l) ||
                                (questionId == 231594l) || (questionId == 231596l) || (questionId == 231597l) ||
                                (questionId == 231598l) || (questionId == 231599l) || (questionId == 231599l) ||
                                (questionId == 231600l) || (questionId == 231601l) || (questionId == 231602l)) &&
                                (answer.getAnswer().length() > 0)) {
                            LogUtils.LOGD("FormFragment", answer.getAnswer());
                            mCustomer.setBusinesstype(answer.getAnswer());
                        }

                        if ((questionId == 231570l) || (questionId == 391220l) || (questionId == 410100l) ||
                                (questionId == 531885l) || (questionId == 561160l) ||
                                (questionId == 570050l) || (questionId == 581300l) ||
                                (questionId == 581300l)) {
                            mCustomer.setDocid(answer.getAnswer());
                        }

                        if ((questionId == 231565l) || (questionId == 410050l) ||
                                (questionId == 512500) || (questionId == 531880) || (questionId == 561150l) ||
                                (questionId == 570000l) || (questionId == 581200l) || (questionId == 591200l)) {
                            mCustomer.setDocumenttype(answer.getAnswer());
                        }

                        DataUtil.updateCustomer(getActivity(), mCustomer);
                    }
                    break;
                }
            }

            if (mIsvisible) {
                questionLayout.setVisibility(View.VISIBLE);
            } else {
                questionLayout.setVisibility(View.GONE);
            }

            // The JSON "answer" is only a default and is used when no non-empty temp answer was
            // found.
            if (jsonObject.has("answer") && answerString.isEmpty()) {
                answerString = jsonObject.getString("answer");
            }

            // Once the skip evaluation below has set mSkipped, the default answer is cleared.
            if (mSkipped) {
                answerString = "";
            }
        } catch (JSONException e) {
            LogUtils.LOGE("FormFragment", e.toString());
        }

        questionText.setText(mQuestionText, TextView.BufferType.SPANNABLE);
        tvDescription.setText(mDescriptionText);

        // The info icon shows the question's description text in a Snackbar.
        imgInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Snackbar.make(mContainer, tvDescription.getText().toString(), Snackbar.LENGTH_SHORT).show();
            }
        });

        if (mDisabled) {
            questionLayout.setEnabled(false);
            mEditing = false;
        }

        try {
            JSONArray skipArray = null;
            if (jsonObject.has("skip")) {
                skipArray = jsonObject.getJSONArray("skip");
            }

            List<Boolean> showHidden = new ArrayList<>();

            if (skipArray != null) {
                if (skipArray.length() > 0) {
                    for (int k = 0; k < skipArray.length(); k++) {
                        JSONObject skipObject = skipArray.getJSONObject(k);
                        QuestionSkip questionSkip = new QuestionSkip();

                        // Reading "validationrule" throws JSONException when the key is absent.
                        // That jumps to the catch below, so the question gets no FormGenerator or
                        // ViewPage, though its layout is still added.
                        questionLayout.setContentDescription(jsonObject.getString("validationrule"));
                        questionSkip.setView(questionLayout);
                        questionSkip.setQuestionId(jsonObject.getString("questionid"));

                        if (skipObject.has("questionid")) {
                            // "demographic" is read after "questionid", so it wins when an entry
                            // has both. Entries left without an item are not added to mSkips.
                            questionSkip.setItem(skipObject.getString("questionid"));
                        }

                        if (skipObject.has("demographic")) {
                            questionSkip.setItem(skipObject.getString("demographic"));
                        }

                        if (skipObject.has("skip rule")) {
                            questionSkip.setRule(skipObject.getString("skip rule"));
                        }

                        if (questionSkip.getItem() != null && questionSkip.getItem().length() > 0) {
                            mSkips.add(questionSkip);
                        }
                    }

                    String sex;

                    // This pass covers every entry in mSkips, including those of earlier questions
                    // in the section, so their results feed this question's showHidden too.
                    for (int p = 0; p < mSkips.size(); p++) {
                        QuestionSkip skip = mSkips.get(p);
                        if (skip.getItem().equalsIgnoreCase("sex")) {
                            sex = "";
                            if (bundle.containsKey("sex")) {
                                sex = bundle.getString("sex");
                            }

                            // Matched as "=" plus the "sex" argument against the rule,
                            // case-insensitively. For example, argument "F" gives "=F", which
                            // matches a rule of "=f".
                            sex = "=" + sex;
                            if (sex.equalsIgnoreCase(skip.getRule())) {
                                showHidden.add(true);
                            } else {
                                showHidden.add(false);
                            }
                        } else if (skip.getItem().equalsIgnoreCase("mAge")) {
                            // An age rule is one test such as ">=18", or two tests joined by "and"
                            // or "or", such as ">=18 and <60". Splitting at digits and dots leaves
                            // the operator in operator[0], and stripping everything but digits and
                            // dots leaves the number, so ">=18" gives ">=" and 18.
                            String[] words = skip.getRule().split("\\s");

                            if (words.length == 1) {
                                String[] operator = words[0].split("[[0-9.]*]");
                                double value = Double.parseDouble(words[0].replaceAll("[^0-9\\.]+", ""));
                                showHidden.add(isSkipped(operator[0], value));

                            } else if (words.length == 3) {
                                String[] operator = words[0].split("[[0-9.]*]");
                                double value = Double.parseDouble(words[0].replaceAll("[^0-9\\.]+", ""));
                                boolean firstTest = isSkipped(operator[0], value);

                                operator = words[2].split("[[0-9.]*]");
                                value = Double.parseDouble(words[2].replaceAll("[^0-9\\.]+", ""));
                                boolean secondTest = isSkipped(operator[0], value);

                                // A join word other than "and" or "or" adds no entry, and so does
                                // a rule of two or four or more words.
                                String joinOperator = words[1];

                                if (joinOperator.equalsIgnoreCase("and")) {
                                    if (firstTest && secondTest) {
                                        showHidden.add(true);
                                    } else {
                                        showHidden.add(false);
                                    }
                                } else if (joinOperator.equalsIgnoreCase("or")) {
                                    if (firstTest || secondTest) {
                                        showHidden.add(true);
                                    } else {
                                        showHidden.add(false);
                                    }
                                }

                            }
                        } else {
                            // Entries whose item is neither "sex" nor "mAge" count as a match, so
                            // the question starts hidden and checkSkips decides later whether to
                            // show it.
                            showHidden.add(true);
                        }
                    }


                    if (mSkips.size() == 0) {
                        mHasQuestion = true;
                    }

                    // The first true result hides the question and stops. Each false result before
                    // it shows the question, so [false, true] ends hidden and [false] ends
                    // visible.
                    for (Boolean b : showHidden) {
                        if (b) {
                            questionLayout.setVisibility(View.GONE);
                            mSkipped = true;
                            break;
                        } else {
                            questionLayout.setVisibility(View.VISIBLE);
                            mHasQuestion = true;
                        }
                    }

                } else {
                    mHasQuestion = true;
                }
            } else {
                mHasQuestion = true;
            }

            // One FormGenerator per question. Save iterates viewArray to write every answer,
            // including those from earlier pages. A page shown again replaces its questions'
            // generators.
            for (int g = viewArray.size() - 1; g >= 0; g--) {
                if (viewArray.get(g).getQuestionId() == questionId) {
                    mainViewArray.remove(viewArray.remove(g));
                }
            }
            // The generator carries the id, type, options, default answer, mandatory level and
            // edit status. generateViewObject then builds the input views from them.
            FormGenerator formGenerator = new FormGenerator(this, questionLayout);
            formGenerator.setTaskStatus(mEditing);
            formGenerator.setQuestionId(questionId);
            formGenerator.setType(jsonObject.getString("type"));
            formGenerator.setOptions(options);
            formGenerator.setDefaultValue(answerString);
            formGenerator.setMandatory(mIsMandatory);
            viewArray.add(formGenerator);

            // Only questions from pages in mainJsonPageList are added here, and SaveDataTask
            // treats them as main answers.
            if (hasPageString) {
                mainViewArray.add(formGenerator);
            }

            int custid = PrefUtils.getCustomerId(getActivity());
            Customer customer = DataUtil.getCustomer(getActivity(), custid);
            // A question can produce several input views. Each one gets its own entry in
            // mCurrentViews and its own ViewPage.
            List<View> fields = formGenerator.generateViewObject(getActivity(), mUser, mCustomerId, mCustomer, mLead, constraint, mAnswerArray);

            ViewPage viewPage;
            for (int l = 0; l < fields.size(); l++) {
                mCurrentViews.add(fields.get(l));
                viewPage = new ViewPage();
                viewPage.setQuestionid(jsonObject.getString("questionid"));
                viewPage.setItsName(jsonObject.getString("question"));
                viewPage.setConstraint(constraint);
                // The page id is the section-aware id from sectionPage, the same id validateForm
                // deletes and checks by.
                viewPage.setItsPage(sectionPage());
                viewPage.setItsView(fields.get(l));
                viewPage.setMandatory(mIsMandatory);

                if (mIsvisible) {
                    viewPage.setVisible(1);
                } else {
                    viewPage.setVisible(0);
                }

                viewPage.setValidationRule(jsonObject.getString("validationrule"));

                // A "doc" question is made optional and hidden when the customer stored under the
                // preference id already has a certificate. A missing customer is only logged.
                if (constraint.equalsIgnoreCase("doc")) {
                    try {
                        if (!"".equals(customer.getCert())) {
                            viewPage.setMandatory(0);
                            viewPage.setVisible(0);
                        }
                    } catch (NullPointerException ex) {
                        LogUtils.LOGD("FormFragment", ex.getMessage());
                    }
                }

                // Validators are attached only to visible EditText views of questions with level 1
                // and a "validationrule" key.
                if (fields.get(l) instanceof EditText) {
                    if ((mIsMandatory == 1) && (mQuestionText != null)) {
                        if (jsonObject.has("validationrule") && mIsvisible) {
                            String rules = jsonObject.getString("validationrule");
                            setValidations(mCurrentValidatorForm, fields.get(l), rules);
                        }
                    }
                }

                if (fields.get(l) instanceof Spinner) {
                    // Spinners other than date pickers are forced visible, so validateForm stores
                    // their answers even when the question was marked not visible.
                    if (!constraint.equalsIgnoreCase("date"))
                        viewPage.setVisible(1);
                }

                mViewPageList.add(viewPage);
            }

        } catch (JSONException e) {
            LogUtils.LOGE("FormFragment", e.toString());
        }

        // The layout is appended even when a JSONException cut the processing short.
        linearContainer.addView(questionLayout);
    }

    /**
     * Reads a question id and value from an intent, for example a result returned to the host
     * activity. It applies them with type 1 to every generator with that id, and -1 means the
     * extra was missing.
     */
    public void setValues(Intent intent) {
        long questionId = intent.getLongExtra("questionId", -1);
        String value = intent.getStringExtra("value");

        if (questionId != -1) {
            for (FormGenerator formElements : viewArray) {
                if (formElements.getQuestionId() == questionId) {
                    formElements.setValue(questionId, value, 1);
                }
            }
        } else {
            LogUtils.LOGD("FormFragment", "No question found for setting value.");
        }
    }

    /**
     * Same as the intent form, but the caller supplies the type passed on to
     * FormGenerator.setValue.
     */
    public void setValues(long questionId, String value, int type) {
        if (questionId != -1) {
            for (FormGenerator formElements : viewArray) {
                if (formElements.getQuestionId() == questionId) {
                    formElements.setValue(questionId, value, type);
                }
            }
        } else {
            LogUtils.LOGD("FormFragment", "No question found for setting value.");
        }
    }

    /**
     * Finds the skip entry of the question with this id among the current section's entries. If
     * several match, the last one is returned, and null means none.
     */
    public QuestionSkip getSkip(int questionid) {
        int qid;
        QuestionSkip questionSkip = null;

        for (QuestionSkip skip : mSkips) {
            qid = Integer.parseInt(skip.getQuestionId());
            if (qid == questionid) {
                questionSkip = skip;
            }
        }

        return questionSkip;
    }

    /**
     * Rebuilds skipList by pairing each skip entry with the layout of the question its item names.
     * Items that are not numbers, such as "sex" or "mAge", fail parsing, and items whose question
     * has no skip entry fail on the null, so both kinds are left out.
     */
    public void setSkipParentView() {
        int parentid;
        skipList = new ArrayList<>();
        QuestionSkip parentQuestionSkip;

        for (QuestionSkip skip : mSkips) {
            try {
                QuestionSkip questionSkip = new QuestionSkip();
                questionSkip.setQuestionId(skip.getQuestionId());
                questionSkip.setItem(skip.getItem());
                questionSkip.setView(skip.getView());

                parentid = Integer.parseInt(skip.getItem());
                parentQuestionSkip = getSkip(parentid);
                View parentView = parentQuestionSkip.getView();
                questionSkip.setParentview(parentView);
                skipList.add(questionSkip);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fields with a skip entry follow that entry's view (every entry of a question holds the
     * question's layout). Fields without a skip entry keep their flags.
     */
    public void getVisibleView() {
        for (int j = 0; j < mViewPageList.size(); j++) {
            for (int i = 0; i < mSkips.size(); i++) {
                //calculate skip questions visibility.
                View skipview = mSkips.get(i).getView();
                String skipquestionid = mSkips.get(i).getQuestionId();
                String viewquestionid = mViewPageList.get(j).getQuestionid();

                if (StringUtils.equals(skipquestionid, viewquestionid)) {
                    // For example, a skip whose layout is GONE sets every ViewPage of that
                    // question to 0, so validateForm neither stores nor requires it.
                    mViewPageList.get(j).setVisible(skipview.getVisibility() == View.VISIBLE ? 1 : 0);
                }
            }
        }
    }

    /**
     * A single pass over skipList in order: a child that is visible while its parent layout is
     * GONE is hidden and its ViewPage entries are set to 0. In a chain of three, the last child is
     * hidden only if it comes after its parent in the list or a later call runs.
     */
    public void getSkipParent() {
        for (int i = 0; i < skipList.size(); i++) {
            QuestionSkip questionSkip = skipList.get(i); //child
            if ((questionSkip.getView().getVisibility() == View.VISIBLE) &&
                    (questionSkip.getParentview().getVisibility() == View.GONE)) {
                questionSkip.getView().setVisibility(View.GONE);

                for (int g = 0; g < mViewPageList.size(); g++) {
                    if (StringUtils.equals(mViewPageList.get(g).getQuestionid(), questionSkip.getQuestionId())) {
                        mViewPageList.get(g).setVisible(0);
                    }
                }
            }
        }
    }

    /**
     * Re-evaluates every skip rule against the current input views, then links and hides children
     * of hidden parents. The view matched is the one whose content description equals the skip's
     * item, and optionMap maps a spinner position to an option index for item "241720".
     */
    public void checkSkips(HashMap<Integer, Integer> optionMap) {
        LogUtils.LOGD("FormFragment", "Map: " + optionMap.toString());
        int custid = PrefUtils.getCustomerId(getActivity());
        DataUtil.getCustomer(getActivity(), custid);


        for (QuestionSkip skip : mSkips) {
            if (!skip.getItem().isEmpty()) {
                String qId = skip.getItem();
                String rule = skip.getRule();
                View qv = skip.getView();

                for (int j = 0; j < mCurrentViews.size(); j++) {
                    View v = mCurrentViews.get(j);
                    if ((v.getContentDescription() != null) && (v.getContentDescription().equals(qId))) {
                        if (v instanceof Spinner) {
                            // For item "241720" the spinner position is mapped through optionMap.
                            // A position missing from the map throws while unboxing, is logged,
                            // and leaves pos unchanged.
                            int pos = ((Spinner) v).getSelectedItemPosition();

                            String product_question_id = Long.toString(241720L);
                            try {
                                PrefUtils.getProduct(getContext());
                                if (product_question_id.equals(skip.getItem())) {
                                    pos = getOptionIndex(optionMap, pos);
                                }
                            } catch (Exception ex) {
                                LogUtils.LOGE("FormFragment", ex.getMessage());
                            }

                            // For a "!=" rule the dependent question is shown when the position
                            // equals the number. For example, "!=3" shows it at position 3 and
                            // hides it at position 1, which also removes its answer field from the
                            // validator.
                            if (rule.startsWith("!=")) {
                                try {
                                    if (rule.replaceAll("!=", "").equals(pos + "")) {
                                        qv.setVisibility(View.VISIBLE);
                                        LogUtils.LOGD("FormFragment", "Set Visible View : " + qId);
                                        for (int g = 0; g < mViewPageList.size(); g++) {
                                            if (mViewPageList.get(g).getQuestionid().equals(skip.getQuestionId())) {
                                                mViewPageList.get(g).setVisible(1);
                                            }
                                        }
                                    } else {
                                        qv.setVisibility(View.GONE);

                                        for (int g = 0; g < mViewPageList.size(); g++) {
                                            if (mViewPageList.get(g).getQuestionid().equals(skip.getQuestionId())) {
                                                mViewPageList.get(g).setVisible(0);
                                            }
                                        }

                                        mCurrentValidatorForm.removeField(qv.findViewWithTag("answer"));
                                    }
                                } catch (Exception e) {
                                    LogUtils.LOGE("FormFragment", e.toString(), e);
                                }
                            }
                        } else if (v instanceof CheckBox) {
                            // Checkbox rules use the stored checkbox index plus one. For example,
                            // stored index 1 matches rule "!=2", and the stored status 1 shows the
                            // question while any other status hides it.
                            int pos = PrefUtils.getCheckboxIndex(getActivity());
                            pos = pos + 1;

                            LogUtils.LOGD("FormFragment", pos + " Checked");

                            if (rule.replaceAll("!=", "").equals(pos + "")) {
                                if (PrefUtils.getCheckboxStatus(getActivity()) == 1) {

                                    for (int g = 0; g < mViewPageList.size(); g++) {
                                        if (mViewPageList.get(g).getQuestionid().equals(skip.getQuestionId())) {
                                            mViewPageList.get(g).setVisible(1);
                                        }
                                    }
                                    qv.setVisibility(View.VISIBLE);
                                } else {
                                    for (int g = 0; g < mViewPageList.size(); g++) {
                                        if (mViewPageList.get(g).getQuestionid().equals(skip.getQuestionId())) {
                                            mViewPageList.get(g).setVisible(0);
                                        }
                                    }
                                    qv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Parent links are rebuilt after the visibility updates, so getSkipParent sees the new
        // state.
        setSkipParentView();
        getSkipParent();
    }

    /**
     * Turns a validation rule string into validators on an EditText. The string is split on " and
     * " if present, otherwise on " or ", and each part becomes its own validator. The join word
     * only chooses the split, and parts matching no prefix are ignored.
     */
    public void setValidations(ValidatorForm currentValidatorForm, View field, String rules) {
        if ((field != null) && (field instanceof EditText)) {
            String[] split;
            if (rules != null && !rules.isEmpty()) {
                if (rules.contains(" and ")) {
                    split = com.peldedex.android.salesforce.util.StringUtils.split(rules, " and ");
                } else if (rules.contains(" or ")) {
                    split = com.peldedex.android.salesforce.util.StringUtils.split(rules, " or ");
                } else {
                    split = new String[1];
                    split[0] = rules;
                }

                for (String rule : split) {
                    // "count==" is tested before "count=", so each is stripped of its own prefix
                    // and parsed as the required length.
                    if (rule.startsWith("count==")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Equal.build(getActivity(), Integer.parseInt(rule.replaceAll("count==", "")))));
                    } else if (rule.startsWith("count=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Equal.build(getActivity(), Integer.parseInt(rule.replaceAll("count=", "")))));
                    } else if (rule.startsWith("count!=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(NotEqual.build(getActivity(), Integer.parseInt(rule.replaceAll("count!=", "")))));
                    } else if (rule.startsWith("count>")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Greater.build(getActivity(), Integer.parseInt(rule.replaceAll("count>", "")))));
                    } else if (rule.startsWith("count<")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Less.build(getActivity(), Integer.parseInt(rule.replaceAll("count<", "")))));
                    } else if (rule.startsWith("value=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Value.build(getActivity(), rule.replaceAll("value=", ""))));
                    } else if (rule.startsWith("value!=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(NotValue.build(getActivity(), rule.replaceAll("value!=", ""))));
                    } else if (rule.startsWith("range=")) {
                        // "range=5,10" gives min 5 and max 10. A part without a comma throws while
                        // reading the second value.
                        int min = Integer.parseInt(com.peldedex.android.salesforce.util.StringUtils.split(rule.replaceAll("range=", ""), ",")[0]);
                        int max = Integer.parseInt(com.peldedex.android.salesforce.util.StringUtils.split(rule.replaceAll("range=", ""), ",")[1]);
                        currentValidatorForm.addField(Field.using((EditText) field).validate(InRange.build(getActivity(), min, max)));
                    } else if (rule.startsWith("contains=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(Contains.build(getActivity(), rule.replaceAll("contains=", ""))));
                    } else if (rule.startsWith("contains!=")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(NotContains.build(getActivity(), rule.replaceAll("contains!=", ""))));
                    } else if (rule.startsWith("startswith")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(StartsWith.build(getActivity(), rule.replaceAll("startswith=", ""))));
                    } else if (rule.startsWith("endswith")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(EndsWith.build(getActivity(), rule.replaceAll("endswith=", ""))));
                    } else if (rule.equals("email=1") || rule.equals("email==1")) {
                        currentValidatorForm.addField(Field.using((EditText) field).validate(IsEmail.build(getActivity())));
                    }
                }
            }
        }
    }

    /**
     * Opens FormsActivity for the given form and respondent with survey id "0". When save is true,
     * the form JSON is first stored, inserted if no form has that id and updated otherwise. A
     * non-numeric formId throws, is printed, and no activity starts.
     */
    public void openForm(String formId, String name, String description, String respondentId, String json, boolean save) {
        try {
            Form form = new Form();
            Intent intent = new Intent(getActivity(), FormsActivity.class);
            intent.putExtra("id", formId);
            intent.putExtra("formId", formId);
            intent.putExtra("code", formId);
            intent.putExtra("name", name);
            intent.putExtra("url", "");
            intent.putExtra("type", "");
            intent.putExtra("current", respondentId);
            intent.putExtra("description", description);
            intent.putExtra("surveyid", "0");

            if (save) {
                form.setFormId(Integer.parseInt(formId));
                form.setFormName(name);
                form.setFormDescription(description);
                form.setFormJson(json);

                if (DataUtil.getForm(getActivity(), form.getFormId()) == null) {
                    LogUtils.LOGD("FormFragment", "Insert Form : " + form.getFormId() + " : " + form.getFormDescription());
                    DataUtil.insertForm(getActivity(), form);
                } else {
                    DataUtil.updateForm(getActivity(), form);
                }
            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local time as year-month-day hour:minute:second with no zero padding, so 9:05:07 comes out
     * as "9:5:7". Calendar months start at 0, hence the +1.
     */
    private String getTime() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int mSecond = c.get(Calendar.SECOND);
        return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute
                + ":" + mSecond;
    }

    @Override
    public void onClick(View view) {
        LogUtils.LOGD("FormFragment", "Check view: " + view.toString());
        switch (view.getId()) {
            case R.id.btnNext:
                // Next first needs the field validators to pass, then validateForm, which also
                // stores this section's temp answers. Only then does index advance and the next
                // section get built.
                if (mCurrentValidatorForm.isValid()) {
                    AnalyticsManager.sendEvent("Forms", "next", "Form: " + formId);
                    if (!validateForm(sectionPage())) {
                        Snackbar.make(mContainer, ERROR_MESSAGE, Snackbar.LENGTH_SHORT).show();
                        LogUtils.LOGD("FormFragment", "Error: " + ERROR_MESSAGE);
                    } else {
                        index = index + 1;
                        linearContainer.removeAllViews();

                        generateFields(false);
                        doPaging();
                        mFormScroller.scrollTo(0, 0);
                    }
                }
                break;
            case R.id.btnPrev:
                AnalyticsManager.sendEvent("Forms", "prev", "Form: " + formId);
                // Prev skips validation, so answers typed in this section are not stored. It steps
                // index back and generateFields moves to the previous page when needed.
                index = index - 1;
                linearContainer.removeAllViews();

                generateFields(true);
                doPaging();
                mFormScroller.scrollTo(0, 0);
                backcount++;
                break;
            case R.id.btnSave:
                if (mCurrentValidatorForm.isValid()) {
                    if (!validateForm(sectionPage())) {
                        Snackbar.make(mContainer, ERROR_MESSAGE, Snackbar.LENGTH_SHORT).show();
                        LogUtils.LOGD("FormFragment", "Form Invalid");
                        AnalyticsManager.sendEvent("Forms", "save", "ValidatorForm Invalid");
                    } else {
                        LogUtils.LOGD("FormFragment", "Form Valid");

                        // Extra attachments are stored as temp answers before saving. The
                        // SaveDataTask is started only on the first valid Save.
                        insertOtherAttachment();
                        if (!saveclicked) {
                            mGesturesDone = true;
                            mBtnNext.setVisibility(View.GONE);
                            mBtnPrev.setVisibility(View.GONE);
                            mBtnSave.setVisibility(View.GONE);

                            ViewTreeObserver vto = mFormScroller.getViewTreeObserver();
                            if (vto.isAlive()) {
                                //noinspection deprecation
                                vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
                            }

                            LogUtils.LOGD("FormFragment", "Saving Form Data");
                            (new SaveDataTask()).execute();
                        }

                        // pageNo goes back to 0 on every valid Save, including repeated presses.
                        pageNo = 0;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Tests mAge against ageValue with the given operator. For example, mAge 25 with ">=" and 18
     * is true. Operators not listed return false.
     */
    private boolean isSkipped(String operator, double ageValue) {
        boolean returnVal = false;
        try {
            switch (operator) {
                case ">=":
                    if (mAge >= ageValue) {
                        returnVal = true;
                    } else {
                        returnVal = false;
                    }
                    break;
                case ">":
                    if (mAge > ageValue) {
                        returnVal = true;
                    } else {
                        returnVal = false;
                    }
                    break;
                case "<=":
                    if (mAge <= ageValue) {
                        returnVal = true;
                    } else {
                        returnVal = false;
                    }
                    break;
                case "<":
                    if (mAge < ageValue) {
                        returnVal = true;
                    } else {
                        returnVal = false;
                    }
                    break;
                case "=":
                    if (mAge == ageValue) {
                        returnVal = true;
                    } else {
                        returnVal = false;
                    }
                    break;
            }
        } catch (NullPointerException nex) {
            LogUtils.LOGE("FormFragment", nex.getMessage());
        }
        return returnVal;
    }

    /**
     * Looks up the survey id for this respondent and form in the background, then starts
     * LoadJsonTask. The progress view stays shown until that task ends.
     */
    private class CheckSurveyRespondentTask extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        protected Void doInBackground(String... urls) {
            mRespondentSurveyId = DataUtil.getRespondent(getActivity(), respondentId, formId);
            return null;
        }

        protected void onPostExecute(Void result) {
            LoadJsonTask loadTask = new LoadJsonTask();
            loadTask.execute();
        }
    }

    private class LoadJsonTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        /**
         * Fills jsonPageList, and mainJsonPageList where the pages are main, from mJsonString.
         * totalPages is set to the number of pages added even when parsing stopped part way.
         */
        protected String doInBackground(String... urls) {
            try {
                if (askRespondentIndicators == 2) {
                    // Main pages come first, then subform pages, so page numbers run through the
                    // main form before the subform.
                    JSONObject jsonObject = new JSONObject(mJsonString).getJSONObject("form").getJSONObject("main");
                    JSONArray pageArray = jsonObject.getJSONArray("page");
                    for (int i = 0; i < pageArray.length(); i++) {
                        JSONObject pageObject = pageArray.getJSONObject(i);
                        jsonPageList.add(pageObject.toString());
                        mainJsonPageList.add(pageObject.toString());
                    }

                    jsonObject = new JSONObject(mJsonString).getJSONObject("subform");
                    JSONArray subFormPageArray = jsonObject.getJSONArray("page");
                    for (int i = 0; i < subFormPageArray.length(); i++) {
                        JSONObject pageObject = subFormPageArray.getJSONObject(i);
                        jsonPageList.add(pageObject.toString());
                    }
                } else if (askRespondentIndicators == 1) {
                    // Only the subform is loaded and mainJsonPageList stays empty, so no generator
                    // is treated as main when saving.
                    JSONObject jsonObject = new JSONObject(mJsonString).getJSONObject("subform");
                    JSONArray subFormPageArray = jsonObject.getJSONArray("page");
                    for (int i = 0; i < subFormPageArray.length(); i++) {
                        JSONObject pageObject = subFormPageArray.getJSONObject(i);
                        jsonPageList.add(pageObject.toString());
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(mJsonString);
                    JSONArray pageArray;

                    if (jsonObject.has("page")) {
                        pageArray = jsonObject.getJSONArray("page");
                    } else {
                        pageArray = new JSONArray();
                        pageArray.put(jsonObject);
                    }

                    for (int i = 0; i < pageArray.length(); i++) {
                        JSONObject pageObject = pageArray.getJSONObject(i);
                        jsonPageList.add(pageObject.toString());
                        mainJsonPageList.add(pageObject.toString());
                    }
                }

            } catch (NullPointerException ex) {
                LogUtils.LOGE("FormFragment", ex.getMessage(), ex);
            } catch (JSONException e) {
                LogUtils.LOGE("FormFragment", "Load Task: " + e.getMessage(), e);
            }

            totalPages = jsonPageList.size();
            return null;
        }

        protected void onPostExecute(String result) {
            if (isAdded()) {
                // doPaging runs before the posted fields are built, and both run only while the
                // fragment is attached.
                doPaging();
                generateFields(false);
                setProgress(false);
            }
        }
    }

    /**
     * Writes every generator's answer under one survey record in the background, then picks the
     * upload path for the form in onPostExecute. For form "10988" it also queries the server and
     * opens the follow-up form it names.
     */
    private class SaveDataTask extends AsyncTask<String, String, Object> {
        @Override
        protected void onPreExecute() {
            ((BaseActivity) getActivity()).onRefreshingStateChanged(true);
        }

        protected Object doInBackground(String... urls) {
            try {
                boolean answerExist;
                mEndTime = getTime();

                // Form "10988" reuses the first stored survey of that form when one exists, while
                // every other form inserts a new survey each save.
                if ("10988".equals(formId)) {
                    List<Survey> list = DataUtil.getSurveys(getActivity(), Integer.parseInt(formId));
                    Survey survey = null;
                    if (!list.isEmpty())
                        survey = list.get(0);

                    if (survey == null) {
                        mRespondentSurveyId = DataUtil.insertSurvey(FormFragment.this.getActivity(),
                                mSurveyId, formId, respondentId, mStartTime, mEndTime, mEndTime, 1);
                    } else {
                        mRespondentSurveyId = survey.getSurveyId();
                    }
                } else {
                    mRespondentSurveyId = DataUtil.insertSurvey(getActivity(),
                            mSurveyId, formId, respondentId, mStartTime, mEndTime, mEndTime, 1);
                }

                String idNo = "";
                String type = "";
                String isMinor = "";
                int i = 0;

                // An answer is updated when a temp answer with the same question id exists in
                // mAnswerArray, as last loaded by generateField, and inserted otherwise. The tag
                // is formId, user id and " main" for main answers, for example "101 7 main".
                for (FormGenerator formElements : viewArray) {
                    answerExist = false;
                    for (Answer answer : mAnswerArray) {
                        if (answer.getQuestionId() == formElements.getQuestionId()) {
                            answerExist = true;
                            break;
                        }
                    }

                    boolean isMain = mainViewArray.contains(formElements);

                    if (answerExist) {
                        DataUtil.updateAnswer(getActivity(), formElements.getQuestionId(),
                                formElements.getValue(), mRespondentSurveyId,
                                isMain && formId.equals("101") ? pRespondentId : respondentId,
                                formId + " " + mUserId + (isMain ? " main" : ""));

                    } else {
                        DataUtil.insertAnswer(FormFragment.this.getActivity(),
                                formElements.getQuestionId(),
                                formElements.getValue(),
                                mRespondentSurveyId,
                                isMain && formId.equals("101") ? pRespondentId : respondentId,
                                formId + " " + mUserId + (isMain ? " main" : ""));
                    }

                    // For form "10988", the first three questions in viewArray supply type, idNo
                    // and isMinor, in that order, URL-encoded for the query string. Each takes the
                    // value shown now, from the question's last generator.
                    if ("10988".equals(formId)) {
                        try {
                            if (i == 0) {
                                type = URLEncoder.encode(getValue(formElements.getQuestionId()), "UTF-8");
                            }

                            if (i == 1) {
                                idNo = URLEncoder.encode(getValue(formElements.getQuestionId()), "UTF-8");
                            }

                            if (i == 2) {
                                isMinor = URLEncoder.encode(getValue(formElements.getQuestionId()), "UTF-8");
                            }
                        } catch (Exception ex) {
                            LogUtils.LOGE("FormFragment", ex.toString());
                        }
                    }
                    i++;
                }

                if ("10988".equals(formId)) {
                    if (NetworkConnectionStatus.isOnline(getActivity())) {
                        // Built from the three values read above plus the auth token.
                        String url = Constants.BASE_URL + getString(R.string.servlet_quotes) +
                                "?idno=" + idNo + "&type=" + type + "&isminor=" + isMinor +
                                "&token=" + AccountUtils.getAuthToken(getActivity());

                        // Logged without the auth token
                        LogUtils.LOGD("FormFragment", url.substring(0, url.indexOf("&token=")));

                        int formStr = 101;
                        String respondentStr = respondentId;
                        try {
                            String response = HttpUtil.doHttpGet(getActivity(), url, null);
                            // The response is a form id, optionally followed by "|" and a
                            // respondent id. For example, "205|R12" opens form 205 for respondent
                            // "R12", and a failed request keeps form 101 with the current
                            // respondent.
                            formStr = Integer.parseInt(response.contains("|") ? response.substring(0, response.indexOf("|")) : response);

                            if (response.contains("|")) {
                                respondentStr = response.substring(response.indexOf("|") + 1);
                                if (respondentStr != null && !respondentStr.isEmpty()) {
                                    respondentId = respondentStr;
                                }
                            }

                            LogUtils.LOGD("FormFragment", "Response: " + formStr + "|" + respondentStr);
                        } catch (Exception ex) {
                            LogUtils.LOGE("FormFragment", ex.getMessage(), ex);
                        }

                        Form form = DataUtil.getForm(getActivity(), formStr);

                        if (form != null) {
                            String jsonString = form.getFormJson();

                            LogUtils.LOGD("FormFragment", "Form exists locally : " + form.getFormId());

                            // Answers that follow a part containing "Identification" are read up
                            // to the closing quote. Every "idno" and "answer" holding that value
                            // is then replaced with the new idNo before the form is opened and
                            // stored.
                            if (jsonString != null && jsonString.contains("\"answer\":")) {
                                String[] answerParts = com.peldedex.android.salesforce.util.StringUtils.split(jsonString, "\"answer\":");

                                for (int j = 1; j < answerParts.length; j++) {
                                    String answerPart = answerParts[j];
                                    if (answerParts[j - 1].contains("Identification")) {
                                        String answer = answerPart.substring(answerPart.indexOf("\"") + 1, answerPart.indexOf("\"", answerPart.indexOf("\"") + 1));
                                        jsonString = jsonString.replace("\"idno\":\"" + answer + "\"", "\"idno\":\"" + idNo + "\"");
                                        jsonString = jsonString.replace("\"answer\":\"" + answer + "\"", "\"answer\":\"" + idNo + "\"");
                                    }
                                }
                            }

                            openForm(formStr + "", form.getFormName(), form.getFormDescription(), respondentStr, jsonString, true);

                        }
                    } else {
                        // Snackbars must be shown from the main thread, so offline and error
                        // messages are posted through the handler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(mContainer, "No internet connectivity.", Snackbar.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (final Exception ex) {
                LogUtils.LOGE("FormFragment", ex.toString());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(mContainer, ex.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                });
            }

            // This always returns null, so onPostExecute receives null.
            return null;
        }

        protected void onPostExecute(Object result) {
            if (isAdded()) {
                LogUtils.LOGD("FormFragment", "oPE");

                AnalyticsManager.sendEvent("Forms", "save", "Form: " + formId);

                // A null result ends here for form "10988", since doInBackground has already
                // opened the follow-up form. A non-null result would be read as JSON with form_id,
                // name, description and respondent_id.
                if ("10988".equals(formId)) {
                    if (result == null) {
                        return;
                    }

                    AnalyticsManager.sendEvent("Forms", "save", "Form: " + formId);
                    LogUtils.LOGD(FormFragment.this.getClass().getSimpleName(), result.toString());

                    String formId = "", formName = "", formDescription = "", respondentId = "";

                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        formId = jsonObject.getString("form_id");
                        formName = jsonObject.getString("name");
                        formDescription = jsonObject.getString("description");
                        respondentId = jsonObject.getString("respondent_id");
                    } catch (JSONException ex) {
                        LogUtils.LOGE("FormFragment", "POST: " + ex.toString(), ex);
                        Snackbar.make(mContainer, result.toString(), Snackbar.LENGTH_SHORT).show();
                    }

                    openForm(formId, formName, formDescription, respondentId, result.toString(), true);

                } else {
                    // Blocks any further SaveDataTask from the Save button.
                    saveclicked = true;
                    LogUtils.LOGD("FormFragment", "Uploading ...");

                    String clockIn = getString(R.string.cockin_form_name);
                    // Form "1001" uploads its JSON, then starts the offline upload only when
                    // online and shows the clock-in message with the user and time for the
                    // clock-in form.
                    if (formId.equals("1001")) {
                        SynchronizeData synchronize = new SynchronizeData(getActivity());
                        synchronize.uploadJson(formId, mCustomerString, getString(R.string.callback_field_weak_password));

                        if (NetworkConnectionStatus.isOnline(getActivity())) {
                            if (TextUtils.equals(formName, clockIn)) {
                                String currentTime = DateUtils.getCurrentTime();
                                Resources resources = getResources();
                                String clockInString = resources.getString(R.string.clock_in_message, mUserName, currentTime);
                                Snackbar.make(mContainer, clockInString, Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(mContainer, "Record successfully saved. Uploading..", Snackbar.LENGTH_SHORT).show();
                            }

                            (new FormUploadTask()).execute();
                        } else {
                            Snackbar.make(mContainer, R.string.internet_error_msg, Snackbar.LENGTH_SHORT).show();
                            LogUtils.LOGE("FormFragment", "No Network");
                        }
                    } else {
                        Snackbar.make(mContainer, "Record successfully saved. Uploading..", Snackbar.LENGTH_SHORT).show();
                        if (formId.equals("101")) {
                            DataUtil.insertProfiledCustomerIntoDb(getActivity());
                        }

                        SynchronizeData synchronize = new SynchronizeData(getActivity());
                        synchronize.uploadJson(formId, mCustomerString, getString(R.string.callback_field_weak_password));

                        // A new document upload starts only when none has been created or the
                        // previous one cleared the field.
                        if (mDocumentUploadTask == null) {
                            mDocumentUploadTask = new DocumentUploadTask();
                            mDocumentUploadTask.execute();
                        } else if (mDocumentUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                            mDocumentUploadTask.cancel(true);
                            mDocumentUploadTask.execute();
                        }
                    }
                }

                // Except for the early return above, saving ends by closing this activity and
                // opening MainActivity.
                Intent refresh = new Intent(getActivity(), MainActivity.class);
                getActivity().finish();
                startActivity(refresh);
            }
        }
    }

    /**
     * Runs the stored offline upload and passes its result to onFormSubmitted.
     */
    private class FormUploadTask extends AsyncTask<Object, String, Object> {
        @Override
        protected Object doInBackground(Object[] objects) {
            LogUtils.LOGD("FormFragment", "FormUploadTask doInBackground..");
            return DataUtil.doOfflineUpload(mContext);
        }

        protected void onPostExecute(Object result) {
            mFormUploadTask = null;
            onFormSubmitted(result);
        }
    }

    /**
     * Uploads stored documents. "OK" starts the form upload if none is running, and any other
     * result schedules another attempt 10 s later. Each later failure schedules one more.
     */
    private class DocumentUploadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = DataUtil.doDocumentUpload(mContext);
            LogUtils.LOGD("FormFragment", "Doc upload: " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            mDocumentUploadTask = null;

            if ("OK".equals(result)) {
                if (mFormUploadTask == null) {
                    mFormUploadTask = new FormUploadTask();
                    mFormUploadTask.execute();
                }
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDocumentUploadTask == null) {
                            mDocumentUploadTask = new DocumentUploadTask();
                            mDocumentUploadTask.execute();
                        }
                    }
                }, 10000);
            }
        }
    }

    /**
     * The value of the last generator with this id, or "" when there is none.
     */
    public String getValue(long questionId) {
        String value = "";
        for (FormGenerator formElements : viewArray) {
            if (formElements.getQuestionId() == questionId) {
                value = formElements.getValue();
            }
        }
        return value;
    }

    /**
     * Stores the current section's answers as temp answers under page id page, and collects error
     * lines into ERROR_MESSAGE. It returns false when a visible mandatory field is empty, an
     * attachment is missing or isValidAnswer rejects a text.
     */
    public boolean validateForm(int page) {
        // The page's temp answers are deleted first, so running this again on the same page does
        // not leave duplicates. A later section of a page comes as its own page id.
        DataUtil.deleteTemp(getActivity(), page);

        String qid;
        int pageid, ismandatory;
        String value;
        boolean result = true;
        String chktext;
        ERROR_MESSAGE = "";

        LogUtils.LOGD("FormFragment", "Back: " + backcount);
        if (backcount > 0) {
            getVisibleView();
        }

        for (int i = 0; i < mViewPageList.size(); i++) {
            ViewPage viewPage = mViewPageList.get(i);
            String constraint = viewPage.getConstraint();

            // Question ids listed in Constants.QIDS are always treated as visible here.
            if (ArrayUtils.contains(Constants.QIDS, viewPage.getQuestionid())) {
                viewPage.setVisible(1);
            }

            int isvisible = viewPage.getVisible();
            ismandatory = viewPage.getMandatory();

            if (isvisible == 1) {
                LogUtils.LOGD("FormFragment", "Visible: " + viewPage.getQuestionid());
            }

            // Check attachments (doc, image, attachment)
            if (constraint.equalsIgnoreCase("doc") || constraint.equalsIgnoreCase("attachment") ||
                    (constraint.equalsIgnoreCase("image") && (isvisible == 1))) {
                qid = viewPage.getQuestionid();
                pageid = viewPage.getItsPage();
                value = getValue(Long.parseLong(qid));

                if (value.length() > 0) {
                    Answer tempanswer = new Answer();
                    tempanswer.setQuestionId(Integer.parseInt(qid));
                    tempanswer.setAnswer(value);
                    tempanswer.setPage(pageid);

                    LogUtils.LOGD("FormFragment", "Question: " + qid + " : " + value);
                    DataUtil.insertTemp(getActivity(), tempanswer);
                }

                LogUtils.LOGD("FormFragment", "Question: " + qid + " : " + value + ":" + ismandatory + ":" + isvisible);

                if ((ismandatory == 1) && (value.length() < 1) && (isvisible == 1)) {
                    ERROR_MESSAGE += viewPage.getItsName() + " cannot be empty \n";
                    LogUtils.LOGD("FormFragment", "Attachment Error");
                    result = false;
                }
            }

            // Store text answers
            View theview = mCurrentViews.get(i);
            if ((theview instanceof EditText) && (isvisible == 1)) {
                qid = viewPage.getQuestionid();
                pageid = viewPage.getItsPage();
                value = ((EditText) theview).getText().toString();
                chktext = value;
                if (chktext.length() > 0) {
                    Answer tempanswer = new Answer();
                    tempanswer.setQuestionId(Integer.parseInt(qid));
                    tempanswer.setAnswer(value);
                    tempanswer.setPage(pageid);
                    DataUtil.insertTemp(getActivity(), tempanswer);
                }
            }

            // Store spinner answers unless nothing was selected (SELECT OPTION)
            if ((theview instanceof Spinner) && (isvisible == 1)) {
                int position = ((Spinner) theview).getSelectedItemPosition();
                qid = viewPage.getQuestionid();
                pageid = viewPage.getItsPage();
                // The generator's value is preferred and the selected item's text is the fallback.
                // A "SELECT OPTION" value is not stored.
                value = getValue(Long.parseLong(qid));
                viewPage.setAnswer(value);

                if (TextUtils.isEmpty(value) && (((Spinner) theview).getSelectedItem() != null)) {
                    value = ((Spinner) theview).getSelectedItem().toString();
                }

                if (!"SELECT OPTION".equals(value)) {
                    Answer tempanswer = new Answer();
                    tempanswer.setQuestionId(Integer.parseInt(qid));
                    LogUtils.LOGD("FormFragment", "Inserted: " + qid + " Value:" + value + " Visible: " + viewPage.getVisible());
                    tempanswer.setAnswer(value);
                    tempanswer.setPosition(position);
                    tempanswer.setPage(pageid);
                    DataUtil.insertTemp(getActivity(), tempanswer);
                }
            }

            // Store checked checkbox answers
            if ((theview instanceof CheckBox) && (viewPage.getVisible() == 1)) {
                int qid2 = Integer.parseInt(viewPage.getQuestionid());
                pageid = viewPage.getItsPage();
                String checked = "";
                // A checked box appends its text to the question's existing temp answer, so "Red"
                // plus "Blue" becomes "Red:Blue". When that lookup or update throws
                // NullPointerException, a new temp answer holding just this text is inserted.
                if (((CheckBox) theview).isChecked()) {
                    Answer answer;
                    String chktxt = ((CheckBox) theview).getText() + "";

                    try {
                        answer = DataUtil.getTemp(getActivity(), qid2);
                        String itstext = answer.getAnswer();
                        answer.setAnswer(itstext + ":" + chktxt);
                        checked = itstext + ":" + chktxt;
                        DataUtil.updateAnswer(getActivity(), answer);
                    } catch (NullPointerException ex) {
                        Answer tempanswer = new Answer();
                        tempanswer.setQuestionId(qid2);
                        tempanswer.setAnswer(chktxt);
                        tempanswer.setPage(pageid);
                        tempanswer.setPosition(0);
                        checked = chktxt;
                        DataUtil.insertTemp(getActivity(), tempanswer);
                    }
                }
                LogUtils.LOGD("FormFragment", "Question: " + qid2 + " : " + checked);
            }

            // Check valid answer (length, e-mail, phone number)
            if ((theview instanceof EditText) && (viewPage.getVisible() == 1)) {
                chktext = ((EditText) theview).getText().toString();

                if (isValidAnswer(chktext, viewPage.getValidationRule(), viewPage) != 1) {
                    LogUtils.LOGD("FormFragment", "Valid Answer Error");
                    result = false;
                }
            }

            // Empty checks cover only visible mandatory views on this page id. Spinners with a
            // non-empty answer fail at position 0 unless they are date pickers, and EditTexts fail
            // when empty.
            if ((viewPage.getMandatory() == 1) && (viewPage.getItsPage() == page) && (viewPage.getVisible() == 1)) {
                View itsview = mCurrentViews.get(i);
                if ((itsview instanceof Spinner) && (viewPage.getAnswer().length() > 0)) {
                    int pos = ((Spinner) itsview).getSelectedItemPosition();

                    if (viewPage.getConstraint().equalsIgnoreCase("date")) {
                        LogUtils.LOGD("FormFragment", viewPage.getQuestionid() + " Date");

                    } else if (pos < 1) {
                        ERROR_MESSAGE += viewPage.getItsName() + " cannot be empty \n";
                        LogUtils.LOGD("FormFragment", "Spinner Error: " + viewPage.getQuestionid());
                        result = false;
                    }
                }

                if (itsview instanceof EditText) {
                    chktext = ((EditText) itsview).getText().toString();

                    if ("".equals(chktext)) {
                        ERROR_MESSAGE += viewPage.getItsName() + " cannot be empty \n";
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each layout in the shared GlobalVar list becomes a temp answer for question 412500 on page
     * 3, taken from its textView_item text. The list is cleared, so a second Save adds nothing.
     */
    public void insertOtherAttachment() {
        List<LinearLayout> linearLayoutList = GlobalVar.getInstance().getLinearLayoutList();
        int k;
        for (k = 0; k < linearLayoutList.size(); k++) {
            LinearLayout attachLayout = linearLayoutList.get(k);
            TextView attachmentTextView = (TextView) attachLayout.findViewById(R.id.textView_item);
            ImageView view = (ImageView) attachLayout.findViewById(R.id.img_other_attachment);
            EditText text = (EditText) attachLayout.findViewById(R.id.edt_other_title);
            Answer tempanswer = new Answer();
            tempanswer.setQuestionId(412500);
            tempanswer.setAnswer(attachmentTextView.getText().toString());
            tempanswer.setPage(3);
            LogUtils.LOGD("FormFragment", tempanswer.getQuestionId() + " Inserted");
            DataUtil.insertTemp(getActivity(), tempanswer);
        }

        linearLayoutList.clear();
    }

    /**
     * Returns 1 when the text passes its rule and 0 otherwise, appending a message to
     * ERROR_MESSAGE. "count=" rules need an exact length, "email" rules are checked only for texts
     * longer than 1 character, "msisdn" rules use the phone-number check, and any other rule
     * passes.
     */
    public int isValidAnswer(String answer, String rule, ViewPage viewPage) {
        int position;
        int number_of_chars;
        String countprefix = "count=";
        String emailprefix = "email";
        String msisdnprefix = "msisdn";
        int result = 1;

        if (rule.startsWith(countprefix)) {
            position = rule.indexOf('=');
            // The number after "count=" or "count==" is read, so "count=10" requires exactly 10
            // characters.
            number_of_chars = Integer.parseInt(rule.replaceFirst("^count==?(\\d+).*$", "$1"));

            LogUtils.LOGD("FormFragment", "Chars Length: " + number_of_chars + " Answer Length: " + answer.length());

            // For example, "count=10" with "0712" fails, because 4 is not 10.
            if (number_of_chars != answer.length()) {
                LogUtils.LOGD("FormFragment", "Length Error");
                ERROR_MESSAGE += viewPage.getItsName() + " must have " + number_of_chars + " digits.";

                result = 0;
            } else {
                result = 1;
            }
        } else if (rule.startsWith(emailprefix)) {
            if (answer.length() > 1) {
                if (!com.peldedex.android.salesforce.util.StringUtils.isValidEmail(answer)) {
                    LogUtils.LOGD("FormFragment", "EMail Error");
                    ERROR_MESSAGE += viewPage.getItsName() + " must be contain valid Email ";
                    result = 0;
                }
            }
        } else if (rule.startsWith(msisdnprefix)) {
            LogUtils.LOGD("FormFragment", "MSISDN Prefix: " + msisdnprefix);

            try {
                if (!com.peldedex.android.salesforce.util.StringUtils.isSafaricomNumber(getActivity(), answer)) {
                    LogUtils.LOGD("FormFragment", "MSISDN Error");
                    ERROR_MESSAGE += viewPage.getItsName() + " must be a valid Safaricom Number";
                    result = 0;
                } else {
                    result = 1;
                }
            } catch (Exception e) {
                // An error inside the phone-number check counts as invalid.
                LogUtils.LOGD("FormFragment", "Error " + e.getMessage());
                result = 0;
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Clears every temp answer, then opens form "102" for this customer with survey id "1" and
     * finishes the current activity.
     */
    public void doNavigate(int customerid) {
        DataUtil.deleteAllTemp(getActivity());

        intent = new Intent(getActivity(), FormsActivity.class);
        intent.putExtra("form_id", "102");
        intent.putExtra("formId", "102");
        intent.putExtra("code", "102");
        intent.putExtra("name", "Sales Processing");
        intent.putExtra("url", "");
        intent.putExtra("type", "");
        intent.putExtra("description", "");
        intent.putExtra("surveyid", "1");
        intent.putExtra("customerid", customerid);
        startActivity(intent);
        getActivity().finish();
    }

    public void onFormSubmitted(Object result) {
        LogUtils.LOGD("FormFragment", "FormUploadTask Result: " + result);
        if ((result == null) || (TextUtils.isEmpty(result.toString()))) {
            // This text contains none of the words below, so a null or empty result does not
            // reach mCallbacks.onFormSubmitted.
            result = "No response.";
        }

        if (getView() != null) {
            Snackbar.make(getView(), result.toString(), Snackbar.LENGTH_SHORT).show();
        }

        String response = result.toString();
        // Matched case-insensitively. For example, "Form Submitted" contains "submit" and reaches
        // the callback, while "Server error" only shows the Snackbar.
        if (response.toLowerCase().contains("success") || response.toLowerCase().contains("clocked")
                || response.toLowerCase().contains("exists") || response.toLowerCase().contains("submit")
                || response.toLowerCase().contains("found")) {
            mCallbacks.onFormSubmitted(response);
        }
    }

    /**
     * The page id of the section shown. Each section of a page has its own (section 0 keeps the
     * page number), so validating one section keeps the stored answers of the others.
     */
    private int sectionPage() {
        // For example, pageNo 2 with index 1 gives 1002, and index 0 gives 2.
        return pageNo + 1000 * index;
    }

    private void setProgress(boolean progress) {
        if (mProgress != null) {
            mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    public int getOptionIndex(HashMap<Integer, Integer> optionMap, int position) {
        // The map value is unboxed, so a position with no entry throws NullPointerException to the
        // caller.
        return optionMap.get(position);
    }

    final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to report scrolls.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Acts only when all three buttons are hidden. After 100 ms it closes the keyboard for
            // a focused EditText, and unless Save has run it restores the buttons and re-registers
            // the listener.
            if (mBtnNext.getVisibility() == View.GONE && mBtnPrev.getVisibility() == View.GONE
                    && mBtnSave.getVisibility() == View.GONE) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view;
                        if ((view = FormFragment.this.getActivity().getCurrentFocus()) != null) {
                            if (view instanceof EditText) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        if (!mGesturesDone) {
                            doPaging();
                        }

                        ViewTreeObserver vto = mFormScroller.getViewTreeObserver();
                        if (vto.isAlive() && !mGesturesDone) {
                            //noinspection deprecation
                            vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
                            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
                        }
                    }
                }, 100);
            }
            return true;
        }
    });

    /**
     * Implemented by the host activity. It is told when this fragment attaches and detaches, and
     * onFormSubmitted receives an upload response that contains one of the success words.
     */
    public interface Callbacks {
        void onFragmentAttached(FormFragment form);

        void onFragmentDetached(FormFragment form);

        void onFormSubmitted(String message);
    }
}
