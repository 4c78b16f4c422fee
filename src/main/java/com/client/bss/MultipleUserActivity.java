/*
 * Lists the accounts that the login screen received for one set of credentials, and logs in as the
 * account the user taps. Credentials, year, type and the list arrive as intent extras. A row tap
 * repeats the login call with the row's regi_id, stores the returned API token, builds the web
 * login URL with that regi_id and opens WebviewActivity. The activity does not finish, so back
 * navigation returns to this list. One progress dialog is shared by all row requests.
 */
package com.client.bss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.client.bss.Model.Login.LoginResponse;
import com.client.bss.Model.Login.MultipleUserdatalist;
import com.client.bss.Model.Login.UserData;
import com.client.bss.Retrofit.APIServices;
import com.client.bss.Retrofit.RetrofitBase;
import com.client.bss.Utils.PreferenceServices;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MultipleUserActivity extends AppCompatActivity {

    /**
     * One client per activity, used by every row's click handler.
     */
    private APIServices apiServices = RetrofitBase.getClient().create(APIServices.class);
    private ProgressDialog progressDialog;
    private RecyclerView recycler_userlist;
    /**
     * Taken from the "multiple_userlist" extra and handed to the adapter at init.
     */
    private List<MultipleUserdatalist> multipleUserdatalists;
    private String username;
    private String password;
    private String strAcademicyearID;
    private String account_type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_user);
        PreferenceServices.init(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Reads the extras the login screen put in; "password" is read twice and ends with the
        // same value.
        if (getIntent() != null) {
            // The cast is unchecked; the extra must hold a List of MultipleUserdatalist.
            multipleUserdatalists = (List<MultipleUserdatalist>) getIntent().getSerializableExtra("multiple_userlist");
            username = getIntent().getStringExtra("username");
            password = getIntent().getStringExtra("password");
            strAcademicyearID = getIntent().getStringExtra("academic_year");
            account_type = getIntent().getStringExtra("account_type");
            password = getIntent().getStringExtra("password");
        }
        // Runs after the extras are read, so the adapter receives the passed list.
        init();
    }

    private void init() {
        recycler_userlist = findViewById(R.id.recycler_userlist);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler_userlist.setLayoutManager(layoutManager);
        recycler_userlist.setItemAnimator(new DefaultItemAnimator());
        // Item changes do not resize the RecyclerView, so layout can skip measuring it again.
        recycler_userlist.setHasFixedSize(true);
        MultipleUserAdapter multipleUserAdapter = new MultipleUserAdapter(MultipleUserActivity.this, multipleUserdatalists);
        recycler_userlist.setAdapter(multipleUserAdapter);
    }

    /**
     * An inner, non-static class, so row clicks can use the activity's credentials, apiServices
     * and dialog methods.
     */
    public class MultipleUserAdapter extends RecyclerView.Adapter<MultipleUserAdapter.MyViewHolder> {

        private Context mContext;
        /**
         * Shadows the activity field; a successful re-login may replace it, and getItemCount and
         * binding read this copy.
         */
        private List<MultipleUserdatalist> multipleUserdatalists;

        public MultipleUserAdapter(Context mContext, List<MultipleUserdatalist> multipleUserdatalists) {
            this.mContext = mContext;
            this.multipleUserdatalists = multipleUserdatalists;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_multiple_userlist, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.txt_regid.setText(multipleUserdatalists.get(position).getRegi_id());
            // First and last names are joined with one space, so "Ann" and "Lee" show as "Ann
            // Lee".
            String fullname = multipleUserdatalists.get(position).getFirst_name() + " " + multipleUserdatalists.get(position).getLast_name();
            holder.txt_fullname.setText(fullname);
            holder.txt_class.setText(multipleUserdatalists.get(position).getStr_class());
            // Captured per row, so each click sends the regi_id of the row that was bound.
            final String reg_id =  multipleUserdatalists.get(position).getRegi_id();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressDialog();
                    // The same login endpoint as the first screen, now with the chosen regi_id
                    // instead of an empty one.
                    Call<LoginResponse> call = apiServices.getLogin(username, password, account_type, strAcademicyearID, reg_id, PreferenceServices.getInstance().getFirebaseToken());
                    call.enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            // A null body ends the flow after hiding the dialog, with no message.
                            hideProgressDialog();
                            if (response.body() != null) {
                                LoginResponse resource = response.body();
                                if (resource.isStatus()) {
                                    UserData userData = resource.getUserData();
                                    userData.getUrl();
                                    // When the response carries a list, only the adapter's copy is
                                    // replaced and the rows are redrawn; the activity's field
                                    // keeps the original list.
                                    if (resource.getMultipleUserdatalists() != null) {
                                        multipleUserdatalists =  resource.getMultipleUserdatalists();
                                        notifyDataSetChanged();
                                    }
                                    hideProgressDialog();
                                    Toast.makeText(MultipleUserActivity.this, ""+resource.getMessage(), Toast.LENGTH_SHORT).show();
                                    PreferenceServices.getInstance().setApiToken(resource.getToken());
                                    // The password is Base64-encoded from its UTF-8 bytes, as on
                                    // the login screen: "ab" becomes "YWI=".
                                    byte[] data = new byte[0];
                                    try {
                                        data = password.getBytes("UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

                                    // Same URL shape as the single-account path, but regi_id now
                                    // carries the chosen account.
                                    String weburl = "https://school-app.example/MobileAppLogin/mobileForcefullyLogin/?username=" + Uri.encode(username) +
                                            "&password=" + Uri.encode(base64) + "&account_type=" + account_type + "&academic_year=" + strAcademicyearID + "&regi_id="+reg_id+"&device_token=" + PreferenceServices.getInstance().getFirebaseToken();
                                    Log.e("tokend", PreferenceServices.getInstance().getFirebaseToken());
                                    // Clears the stored URL and then writes the new one, so
                                    // preferences end up holding the URL for this account.
                                    PreferenceServices.getInstance().setWeburl("");
                                    PreferenceServices.getInstance().setWeburl(weburl);
                                    // Opens the web view without finishing, so the user can come
                                    // back and choose another account.
                                    startActivity(new Intent(MultipleUserActivity.this, WebviewActivity.class).putExtra("url", weburl));
                                } else {
                                    hideProgressDialog();
                                    Toast.makeText(MultipleUserActivity.this, ""+resource.getMessage(), Toast.LENGTH_SHORT).show();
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
            });
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's current list, which may have been replaced by a re-login
            // response.
            return multipleUserdatalists.size();
        }

        /**
         * Caches the three row text views so binding doesn't look them up each time.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_regid, txt_fullname, txt_class;

            public MyViewHolder(View view) {
                super(view);
                txt_regid = view.findViewById(R.id.txt_regid);
                txt_fullname = view.findViewById(R.id.txt_fullname);
                txt_class = view.findViewById(R.id.txt_class);
            }
        }
    }

    /**
     * Same guarded show as the login screen; the layout goes in after show() so it replaces
     * ProgressDialog's default content.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.item_progress);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Dismisses only when showing, so the repeated calls in the callbacks do no harm.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
