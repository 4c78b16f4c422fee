/*
 * Gson fills this from the contact details answer, mapping the contact_details key onto the list
 * field through the annotation; a missing key leaves the list null.
 */
package com.client.bss.Model.ContactDetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactdetailsResponse {

    private boolean status;
    @SerializedName("contact_details")
    private List<ContactDetailsDatalist> contactDetailsDatalists;

    public boolean isStatus() {
        return status;
    }

    public List<ContactDetailsDatalist> getContactDetailsDatalists() {
        return contactDetailsDatalists;
    }
}
