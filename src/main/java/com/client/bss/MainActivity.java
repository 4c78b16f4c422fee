/*
 * Runs the login screen. It takes a username, password, academic year and login type, then signs
 * the user in through the API. On start it stores the messaging token in preferences, refreshes
 * service-account credentials on a background thread, and loads the contact details and
 * academic-year list. The radio-group and spinner listeners fill strtype and strAcademicyearID,
 * and the login click checks both. A successful login with no multiple-user list opens
 * WebviewActivity with a built login URL; otherwise the list and credentials go to
 * MultipleUserActivity. Every request shares one progress dialog.
 */
package com.client.bss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.client.bss.Model.Academiclist.AcademicDatalist;
import com.client.bss.Model.Academiclist.AcademiclistResponse;
import com.client.bss.Model.ContactDetails.ContactDetailsDatalist;
import com.client.bss.Model.ContactDetails.ContactdetailsResponse;
import com.client.bss.Model.Login.LoginResponse;
import com.client.bss.Model.Login.MultipleUserdatalist;
import com.client.bss.Model.Login.UserData;
import com.client.bss.Retrofit.APIServices;
import com.client.bss.Retrofit.RetrofitBase;
import com.client.bss.Utils.PreferenceServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once per activity instance; the login, contact-details and academic-list calls all go
     * through it.
     */
    private APIServices apiServices = RetrofitBase.getClient().create(APIServices.class);
    private ProgressDialog progressDialog;
    private Spinner spinner_academic_year;
    private TextView txt_mobilenumber, txt_time, txt_label;
    private RadioGroup radio_group;
    private RadioButton radioButton;
    private EditText edtxt_first_name, edtxt_password;
    private TextView txt_login;
    ArrayAdapter<CharSequence> sortAdapter;
    /**
     * Stays empty until a radio button is checked, so the login click can require a login type.
     */
    private String strtype = "";
    private String strAcademicYear;
    /**
     * Stays empty until the spinner reports a selection; the login click blocks while it equals
     * "".
     */
    private String strAcademicyearID = "";
    /**
     * Assigned only in the academic-list callback; spinner positions index into it because the
     * adapter strings are built from it in the same order.
     */
    private List<AcademicDatalist> academic_year_list;
    /**
     * Starts as an empty list so the first clear() has something to act on; a login response then
     * replaces it, possibly with null.
     */
    private List<MultipleUserdatalist> multipleUserdatalists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any PreferenceServices.getInstance() call made by the token callback and the
        // login handlers.
        PreferenceServices.init(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only hideProgressDialog closes it while a request is in flight.
        progressDialog.setCancelable(false);
        // Runs after the dialog exists, because the requests started in init call
        // hideProgressDialog from their callbacks.
        init();

        // The token arrives asynchronously and is saved only on success; login reads it from
        // preferences at click time, not from this callback.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    Log.e("AppConstants", "onComplete: new Token gots: " + task.getResult());
                    String token = task.getResult();
                    Log.e("AppConstants", "onComplete: new Token got: " + token);
                    PreferenceServices.getInstance().setFirebaseToken(token);
                }
            }
        });

        // Kept off the main thread because reading the asset and refreshing a credential do
        // blocking I/O. The resulting credential stays local to run(), and any exception is
        // printed and swallowed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the asset stream even when parsing or the refresh
                // throws.
                try (InputStream serviceAccountStream = getAssets().open("bss_token.json")) {
                    GoogleCredentials credentials = ServiceAccountCredentials.fromStream(serviceAccountStream)
                            .createScoped(Collections.singleton("https://www.googleapis.com/auth/firebase.messaging"));
                    credentials.refreshIfExpired();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    private void init() {
        txt_label = findViewById(R.id.txt_label);
        txt_mobilenumber = findViewById(R.id.txt_mobilenumber);
        txt_time = findViewById(R.id.txt_time);
        radio_group = findViewById(R.id.radio_group);
        // Copies the checked button's visible label into strtype, so that text is the account type
        // sent to the server.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                int selectedId = radio_group.getCheckedRadioButtonId();
                radioButton = findViewById(selectedId);
                strtype = String.valueOf(radioButton.getText());
            }
        });
        txt_login = findViewById(R.id.txt_login);
        edtxt_first_name = findViewById(R.id.edtxt_first_name);
        edtxt_password = findViewById(R.id.edtxt_password);
        spinner_academic_year = findViewById(R.id.spinner_academic_year);
        //perform setOnItemSelectedListener on the spinner
        spinner_academic_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first child is the spinner's selected view, recoloured black at size 14. The
            // position maps straight into academic_year_list. Android also reports the initial
            // selection after setAdapter, so the first year is chosen without user action.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(14);
                strAcademicYear = String.valueOf(spinner_academic_year.getSelectedItem());
                strAcademicyearID = academic_year_list.get(position).getAcademic_year_id();
                Log.d("", "strAcademicyearID" + strAcademicyearID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: username, password, year, type. The first failure
                // shows one toast and stops. Because of trim(), input of only whitespace counts as
                // empty.
                if (edtxt_first_name.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please Enter Username", Toast.LENGTH_SHORT).show();
                } else if (edtxt_password.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else if (strAcademicyearID.equals("")) {
                    Toast.makeText(MainActivity.this, "Please Select Academic Year", Toast.LENGTH_SHORT).show();
                } else if (strtype.equals("")) {
                    Toast.makeText(MainActivity.this, "Please Select Login Type", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog();
                    // Sends the trimmed fields, the year id and an empty regi_id for this first
                    // login, along with the token held in preferences.
                    Call<LoginResponse> call = apiServices.getLogin(edtxt_first_name.getText().toString().trim(), edtxt_password.getText().toString().trim(), strtype, strAcademicyearID, "", PreferenceServices.getInstance().getFirebaseToken());
                    call.enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            // Hides the dialog on any HTTP response. A null body, as with an error
                            // status, ends the flow with no message.
                            hideProgressDialog();
                            if (response.body() != null) {
                                LoginResponse resource = response.body();
                                Log.d("", "resourceresource " + new Gson().toJson(resource));
                                if (resource.isStatus()) {
                                    multipleUserdatalists.clear();
                                    multipleUserdatalists = resource.getMultipleUserdatalists();
                                    UserData userData = resource.getUserData();
                                    userData.getUrl();
                                    hideProgressDialog();
                                    Toast.makeText(MainActivity.this, "" + resource.getMessage(), Toast.LENGTH_SHORT).show();
                                    // Stores the API token and the selected year id before
                                    // navigating away.
                                    PreferenceServices.getInstance().setApiToken(resource.getToken());
                                    PreferenceServices.getInstance().setyearId(strAcademicyearID);
                                    // A null or empty list means a single account, which goes
                                    // straight to the web login; otherwise the user picks an
                                    // account on the next screen.
                                    if (multipleUserdatalists == null || multipleUserdatalists.isEmpty()) {
                                        byte[] data = new byte[0];
                                        try {
                                            // The trimmed password is turned into UTF-8 bytes for
                                            // Base64. For example "ab" encodes to "YWI=", and
                                            // Uri.encode later turns "=" into "%3D".
                                            data = edtxt_password.getText().toString().trim().getBytes("UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

                                        // Username and encoded password pass through Uri.encode;
                                        // account type, year id and token are appended as they
                                        // are, and regi_id is left empty.
                                        String weburl = "https://school-app.example/MobileAppLogin/mobileForcefullyLogin/?username=" + Uri.encode(edtxt_first_name.getText().toString().trim()) +
                                                "&password=" + Uri.encode(base64) + "&account_type=" + strtype + "&academic_year=" + strAcademicyearID + "&regi_id=&device_token=" + PreferenceServices.getInstance().getFirebaseToken();
                                        Log.e("tokend", PreferenceServices.getInstance().getFirebaseToken());
                                        // The URL is both saved in preferences and passed to
                                        // WebviewActivity as the "url" extra.
                                        PreferenceServices.getInstance().setWeburl(weburl);
                                        startActivity(new Intent(MainActivity.this, WebviewActivity.class).putExtra("url", weburl));
                                        // Finishing removes the login screen from the back stack.
                                        finish();
                                    } else {
                                        Log.d("", "multipleUserdatalists.get(0).getRegi_id()" + multipleUserdatalists.get(0).getRegi_id());
                                        // Stores the first account's regi_id as the user id before
                                        // any account has been chosen.
                                        PreferenceServices.getInstance().setUserId(multipleUserdatalists.get(0).getRegi_id());
                                        // Passes the credentials, year, type and the list, cast to
                                        // Serializable, for the account picker to use in its own
                                        // login calls.
                                        startActivity(new Intent(MainActivity.this, MultipleUserActivity.class).putExtra("username", edtxt_first_name.getText().toString().trim()).putExtra("password", edtxt_password.getText().toString().trim()).putExtra("academic_year", strAcademicyearID).putExtra("account_type", strtype).putExtra("password", edtxt_password.getText().toString().trim()).putExtra("multiple_userlist", (Serializable) multipleUserdatalists));
                                        finish();
                                    }
                                } else {
                                    hideProgressDialog();
                                    Toast.makeText(MainActivity.this, "" + resource.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            // On a network failure the dialog closes and the call is cancelled,
                            // with no message shown.
                            hideProgressDialog();
                            call.cancel();
                        }
                    });
                }
            }
        });

        // Starts at screen setup, independent of login, to fill the support contact labels.
        Call<ContactdetailsResponse> call = apiServices.getContactdetails();
        call.enqueue(new Callback<ContactdetailsResponse>() {
            @Override
            public void onResponse(Call<ContactdetailsResponse> call, Response<ContactdetailsResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    ContactdetailsResponse resource = response.body();
                    if (resource.isStatus()) {
                        hideProgressDialog();
                        // Only the first entry is shown, so a true status needs at least one entry
                        // in the list.
                        txt_label.setText(resource.getContactDetailsDatalists().get(0).getLabel());
                        txt_mobilenumber.setText(resource.getContactDetailsDatalists().get(0).getMobile_number());
                        // Label and timing are joined with " : ", so "Support" and "9-5" give
                        // "Support : 9-5".
                        String contact_time = resource.getContactDetailsDatalists().get(0).getSupport_timing_label() + " : " + resource.getContactDetailsDatalists().get(0).getSupport_timing();
                        txt_time.setText(contact_time);
                    } else {
                        hideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactdetailsResponse> call, Throwable t) {
                hideProgressDialog();
                call.cancel();
            }
        });

        // Loads the years for the spinner; until this succeeds, academic_year_list stays null.
        Call<AcademiclistResponse> call1 = apiServices.getAcademicList();
        call1.enqueue(new Callback<AcademiclistResponse>() {
            @Override
            public void onResponse(Call<AcademiclistResponse> call, Response<AcademiclistResponse> response) {
                hideProgressDialog();
                if (response.body() != null) {
                    AcademiclistResponse resource = response.body();
                    if (resource.isStatus()) {
                        hideProgressDialog();
                        academic_year_list = resource.getAcademic_year_list();
                        List<String> academiclist = new ArrayList<String>();
                        // Builds a parallel list of names, so spinner position i matches
                        // academic_year_list index i.
                        for (int i = 0; i < academic_year_list.size(); i++) {
                            academiclist.add(academic_year_list.get(i).getAcademic_year_name());
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, academiclist);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter fills the spinner and triggers the initial selection
                        // that sets strAcademicyearID.
                        spinner_academic_year.setAdapter(dataAdapter);
                    } else {
                        hideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<AcademiclistResponse> call, Throwable t) {
                hideProgressDialog();
                call.cancel();
            }
        });
    }

    /**
     * The guard prevents a second show. The custom layout is set after show() so it replaces the
     * default content ProgressDialog builds when first shown.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.item_progress);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Safe to call more than once; the callbacks call it repeatedly and only the first call
     * dismisses.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
