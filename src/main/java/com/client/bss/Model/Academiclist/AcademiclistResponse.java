/*
 * Gson fills this from the academic year answer; status stays false and the list null when their
 * keys are absent.
 */
package com.client.bss.Model.Academiclist;

import java.util.List;

public class AcademiclistResponse {

    private boolean status;
    private List<AcademicDatalist> academic_year_list;

    public boolean isStatus() {
        return status;
    }

    public List<AcademicDatalist> getAcademic_year_list() {
        return academic_year_list;
    }
}
