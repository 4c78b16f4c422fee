/*
 * Holds one academic year from the year list answer, its id and display name, as Gson fills them.
 */
package com.client.bss.Model.Academiclist;

public class AcademicDatalist {

    private String academic_year_id;
    private String academic_year_name;

    public String getAcademic_year_id() {
        return academic_year_id;
    }

    public String getAcademic_year_name() {
        return academic_year_name;
    }
}
