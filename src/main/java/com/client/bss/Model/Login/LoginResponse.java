/*
 * Gson fills this from the login answer; user_data and multiple_user are mapped onto differently
 * named fields, and a key missing from the answer leaves its field null, or false for status.
 */
package com.client.bss.Model.Login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {

    private boolean status;
    private String message;
    private String token;
    @SerializedName("user_data")
    private UserData userData;
    @SerializedName("multiple_user")
    private List<MultipleUserdatalist> multipleUserdatalists;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<MultipleUserdatalist> getMultipleUserdatalists() {
        return multipleUserdatalists;
    }
}
