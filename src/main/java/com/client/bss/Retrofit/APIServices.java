/*
 * Declares the three server calls that Retrofit turns into HTTP requests: a form-encoded login
 * POST and two GETs without parameters, one for contact details and one for academic years. The
 * paths are relative, so they resolve beneath the base URL set in RetrofitBase. Each method
 * returns a Call that has not started; the caller must enqueue or execute it.
 */
package com.client.bss.Retrofit;

import com.client.bss.Model.Academiclist.AcademiclistResponse;
import com.client.bss.Model.ContactDetails.ContactdetailsResponse;
import com.client.bss.Model.Login.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface APIServices {

    @FormUrlEncoded
    @POST("MobileAppLogin/login")
    Call<LoginResponse> getLogin(@Field("username") String username, @Field("password") String password,
                                 @Field("account_type") String account_type, @Field("academic_year") String academic_year,
                                 @Field("regi_id") String regi_id, @Field("device_token") String device_token);

    @GET("MobileAppLogin/contactDetails")
    Call<ContactdetailsResponse> getContactdetails();

    @GET("MobileAppLogin/academicYearList")
    Call<AcademiclistResponse> getAcademicList();
}
