/*
 * Holds one contact entry that Gson reads from the contact details answer: a label and phone
 * number, plus a timing label and the timing shown after it.
 */
package com.client.bss.Model.ContactDetails;

public class ContactDetailsDatalist {

    private String label;
    private String mobile_number;
    private String support_timing_label;
    private String support_timing;

    public String getLabel() {
        return label;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getSupport_timing_label() {
        return support_timing_label;
    }

    public String getSupport_timing() {
        return support_timing;
    }
}
