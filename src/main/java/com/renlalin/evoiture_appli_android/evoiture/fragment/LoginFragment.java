/*
 * Shows the login form, checks the typed login and password locally, then sends them to the login
 * web service and reacts to its answer. onCreateView wires the views, attaches one TextWatcher to
 * both fields and pre-fills them from shared preferences. A validate click runs the local checks
 * and, if both pass, callLoginRequest, whose listener either marks the form invalid, shows a
 * generic error popup, or stores the login choice and hands over to the hosting LoginActivity. The
 * fragment assumes it is hosted by a LoginActivity, which is also an AbstractActivity, because it
 * casts getActivity() to both.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.solsafen.bkdroid.util.SharedPreferenceManager;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.renlalin.evoiture_appli_android.evoiture.EVoitureApplication;
import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;
import com.renlalin.evoiture_appli_android.evoiture.activity.LoginActivity;
import com.renlalin.evoiture_appli_android.evoiture.manager.AnalyticsManager;
import com.renlalin.evoiture_appli_android.evoiture.manager.RequestManager;
import com.renlalin.evoiture_appli_android.evoiture.model.LoginResponse;
import com.spothero.volley.JacksonRequest;
import com.spothero.volley.JacksonRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment showing the login form and sending the login request
 */
public class LoginFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * Tag used as the prefix of every log line written by this fragment.
     */
    public static final String TAG = "LoginFragment";

    private Button mValidateBtn;
    private Button mForgottenPasswordBtn;

    private EditText mLoginET;
    private EditText mPasswordET;

    private LinearLayout mLoginETLayout;
    private CheckBox mSaveLoginCB;
    private TextView mAuthenticationError;

    private LinearLayout mInvalidLoginLayout;

    /**
     * The arguments Bundle is empty; the fragment reads no arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mValidateBtn = (Button) v.findViewById(R.id.validate_btn);
        mForgottenPasswordBtn = (Button) v.findViewById(R.id.forgotten_password_btn);

        mLoginET = (EditText) v.findViewById(R.id.login_et);
        mPasswordET = (EditText) v.findViewById(R.id.password_et);
        mLoginETLayout = (LinearLayout) v.findViewById(R.id.login_et_layout);
        mSaveLoginCB = (CheckBox) v.findViewById(R.id.save_login_cb);

        mInvalidLoginLayout = (LinearLayout) v.findViewById(R.id.invalid_login_layout);
        mAuthenticationError = (TextView) v.findViewById(R.id.authentication_error);

        // Both buttons share this fragment as listener, and onClick tells them apart by comparing
        // the clicked view.
        mValidateBtn.setOnClickListener(this);
        mForgottenPasswordBtn.setOnClickListener(this);

        // One watcher serves both fields and only recolors the validate button: blue when both
        // fields have text, faded otherwise. The button is never disabled, so clicks still reach
        // onClick's own checks.
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if ((mLoginET.getText().length()>0) && (mPasswordET.getText().length()>0)){
                    mValidateBtn.setBackgroundColor(getResources().getColor(R.color.app_blue));
                }
                else {
                    mValidateBtn.setBackgroundColor(getResources().getColor(R.color.app_white_40));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mLoginET.addTextChangedListener(textWatcher);
        mPasswordET.addTextChangedListener(textWatcher);

        // Runs after the watchers are attached, so restoring saved text through setText fires
        // afterTextChanged and colors the button to match the restored values.
        fillLoginForm();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AbstractActivity) getActivity()).hideAllTopBarButtons();
        // Reported on every resume, not only on first creation, so returning to this screen counts
        // as another page view.
        AnalyticsManager.getInstance().trackPage(AnalyticsManager.TAG_PAGE_AUTHENT);
    }

    /* **********************************************************************************************/
    /* ******************************************** HELPER ******************************************/
    /* **********************************************************************************************/

    /**
     * Retrieve the SharedPreferences and fills the login and password TextViewForm
     */
    private void fillLoginForm() {
        SharedPreferences sharedPreferences = SharedPreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true when nothing was stored yet, so on first launch the save-login box
        // starts checked.
        boolean saveCredentials = sharedPreferences.getBoolean(EVoitureApplication.PREFS_SAVE_CREDENTIALS, true);
        mSaveLoginCB.setChecked(saveCredentials);

        String login = sharedPreferences.getString(EVoitureApplication.PREFS_LOGIN, null);
        // The success path always removes the password key, so after any successful login only the
        // login can be restored here.
        String password = sharedPreferences.getString(EVoitureApplication.PREFS_PASSWORD, null);
        if (login != null)
            mLoginET.setText(login);
        if (password != null)
            mPasswordET.setText(password);
    }

    /* ******** onClick event implementation ********/

    @Override
    public void onClick(View view) {
        if(view.equals(mValidateBtn)) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // Uses the fragment root view's window token to close the keyboard before validation
            // or navigation.
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            // Clears any red borders and the invalid-login message from a previous attempt before
            // validating again.
            setPasswordBackground(R.drawable.bg_login);
            mLoginETLayout.setBackgroundResource(R.drawable.bg_login);
            setInvalidLoginMessageVisibility(false);
            String login = mLoginET.getText().toString();
            String password = mPasswordET.getText().toString();
            // Only the trimmed copies are validated; the untrimmed texts are what callLoginRequest
            // sends.
            boolean isLoginValid = isLoginValid(login.trim());
            boolean isPasswordValid = isPasswordValid(password.trim());

            if(isLoginValid && isPasswordValid){
                callLoginRequest(login, password);
            }else {
                // Passes which field failed so that only that field gets the invalid border, while
                // both fields are cleared.
                showInvalidLoginOrPassword(!isLoginValid, !isPasswordValid);
            }
        }
        else if(view.equals(mForgottenPasswordBtn)){
            // The forgotten-password page is the service base URL followed by its path, opened in
            // the activity's web view.
            String url = getString(R.string.ws_baseURL)+getString(R.string.wv_forgotten_password);
            ((LoginActivity)getActivity()).showWebView(url);
        }
    }

    private void showInvalidLoginOrPassword(boolean invalidLogin, boolean invalidPassword) {
        // Clearing both fields fires the shared watcher, which turns the validate button back to
        // its faded color.
        mLoginET.setText("");
        mPasswordET.setText("");
        if(invalidLogin){
            mLoginETLayout.setBackgroundResource(R.drawable.bg_invalid_login);
        }
        if(invalidPassword){
            setPasswordBackground(R.drawable.bg_invalid_login);
        }
        setInvalidLoginMessageVisibility(true);
    }

    /**
     * Accepts a login with more than two characters that has a dot after its first character and
     * before its last two. Example: "a.bc" gives substring(1, 2) = "." and passes; "ab.c" gives
     * "b" and fails; any three-character login gives an empty substring and fails. Each call also
     * sends an analytics event for the result.
     */
    private boolean isLoginValid(String login){
        boolean isValidLogin = false;
        if(login!=null&&login.length()>2){
            isValidLogin = login.substring(1, login.length()-2).contains(".");
        }

        if(isValidLogin)
            AnalyticsManager.getInstance().trackEvent(AnalyticsManager.TAG_CATEG_AUTHENT, AnalyticsManager.TAG_ACTION_AUTHENT_ID_OK);
        else
            AnalyticsManager.getInstance().trackEvent(AnalyticsManager.TAG_CATEG_AUTHENT, AnalyticsManager.TAG_ACTION_AUTHENT_ID_KO);

        return isValidLogin;
    }

    private boolean isPasswordValid(String password){
        // Counts characters after trimming: "abcd" passes, "abc" fails.
        return (password!=null&&password.length()>3);
    }

    /**
     * login call to the webservice with Volley
     */
    private void callLoginRequest(final String login, final String password) {
        // The loader is hidden only on the two error paths; on success it stays up while the
        // activity prepares the next screen.
        showLoader();
        // Drops old cookies first, so a new session is not mixed with a previous one.
        RequestManager.getInstance().cleanCookies();
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", login);
        params.put("password", password);

        // Any value of the resource other than exactly "get" selects POST.
        int wsMethod = "get".equals(getString(R.string.ws_login_method))?Request.Method.GET:Request.Method.POST;

        final JacksonRequest<LoginResponse> request = new JacksonRequest<LoginResponse>(
                wsMethod,
                getString(R.string.ws_baseURL),
                getString(R.string.ws_login),
                params,
                new JacksonRequestListener<LoginResponse>() {
                    @Override
                    public JavaType getReturnType() {
                        // Tells the Jackson request which class the response body is parsed into.
                        return SimpleType.construct(LoginResponse.class);
                    }

                    @Override
                    public void onResponse(LoginResponse response, int statusCode, VolleyError error) {
                        // The screen was left while the request ran: nothing is left to update.
                        if (!isAdded()) {
                            return;
                        }
                        // A parsed response with an error field means the service refused the
                        // login; a null response means the request failed, and the VolleyError
                        // describes why.
                        if (response != null) {
                            Log.e(TAG, "callLoginRequest - status :" + response.getStatus());
                            if (response.getError() != null) {
                                Log.e(TAG, "callLoginRequest - error :" + response.getError() + " - " + response.getMessage());
                                hideLoader();
                                // The loader is hidden before this, so a message that does not
                                // match the known authentication error still leaves the form
                                // usable, just without a red border.
                                setBorderInvalidLogin(response.getMessage());
                            } else {
                                /**
                                 * Share the authentication cookies with the webviews.
                                 */
                                RequestManager.getInstance().shareAuthenticationWithWebviews();

                                /**
                                 * Store or clear the user's login and store the save credentials choice.
                                 * The password is never stored.
                                 */
                                SharedPreferences sharedPreferences = SharedPreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor ed = sharedPreferences.edit();
                                if (mSaveLoginCB.isChecked()) {
                                    ed.putString(EVoitureApplication.PREFS_LOGIN, login);
                                    ed.remove(EVoitureApplication.PREFS_PASSWORD);
                                } else {
                                    ed.remove(EVoitureApplication.PREFS_LOGIN);
                                    ed.remove(EVoitureApplication.PREFS_PASSWORD);
                                }

                                // The checkbox choice is stored in both branches, and commit
                                // writes it at once, before the activity moves on.
                                ed.putBoolean(EVoitureApplication.PREFS_SAVE_CREDENTIALS, mSaveLoginCB.isChecked());
                                ed.commit();
                                ((LoginActivity) getActivity()).prepareMainActivity();
                            }
                        } else {
                            Log.e(TAG, "callLoginRequest - error :" + error.toString());
                            hideLoader();
                            displayClassicPopup(getString(R.string.app_name),
                                    getString(R.string.general_error_message),
                                    getString(R.string.general_ok));
                        }
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // Sends the params map as a form-encoded body instead of the library's default
                // content type.
                return "application/x-www-form-urlencoded";
            }
        };
        RequestManager.getInstance().add(request);
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own, so horizontal
     * padding is applied again afterwards and vertical padding is set to zero.
     */
    private void setPasswordBackground(int id) {
        mPasswordET.setBackgroundResource(id);
        int sidePadding = (int) getResources().getDimension(R.dimen.smallPadding);
        mPasswordET.setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void setBorderInvalidLogin(String message) {
        // Only this exact server message marks both fields red and shows the text under the form;
        // other messages change nothing visible.
        if(message.compareTo(EVoitureApplication.AUTHENTICATION_ERROR) == 0){
            mLoginETLayout.setBackgroundResource(R.drawable.bg_invalid_login);
            mPasswordET.setBackgroundResource(R.drawable.bg_invalid_login);
            int sidePadding = (int) getResources().getDimension(R.dimen.smallPadding);
            mPasswordET.setPadding(sidePadding, 0, sidePadding, 0);
            mAuthenticationError.setVisibility(View.VISIBLE);
            mAuthenticationError.setText(getResources().getText(R.string.login_invalid));
        }
    }

    private void setInvalidLoginMessageVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden message takes no space in the layout.
        int visibility = visible?View.VISIBLE:View.GONE;
        mInvalidLoginLayout.setVisibility(visibility);
    }
}
