package com.zaldabex.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Report uploads, built by NetworkClient.
 */
public interface UploadAPIs {

    /**
     * Sends one scanned report page as a multipart form: the file part, named
     * "<appointmentId>_<reportType>" by the caller, and a text part "description".
     */
    @Multipart
    @POST("mobileappointment/SaveReports")
    Call<ResponseBody> uploadImageSaveReport(@Part MultipartBody.Part file, @Part("description") RequestBody description);
}
