/*
 * Carries the url inside the login answer's user_data object.
 */
package com.client.bss.Model.Login;

public class UserData {

    private String url;

    public String getUrl() {
        return url;
    }
}
