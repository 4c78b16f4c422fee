/*
 * One user of an account that has several, as Gson reads it from the login answer's multiple_user
 * list; the JSON key class cannot name a Java field, so the annotation maps it onto str_class.
 */
package com.client.bss.Model.Login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MultipleUserdatalist implements Serializable {

    private String regi_id;
    private String first_name;
    private String last_name;
    @SerializedName("class")
    private String str_class;

    public String getRegi_id() {
        return regi_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getStr_class() {
        return str_class;
    }
}
