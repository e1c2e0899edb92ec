/*
 * Declares the Retrofit registration service: one multipart POST that sends the answers as text
 * and a photo as raw bytes, with the outcome delivered asynchronously to a callback.
 */
package com.elrino.network;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedByteArray;

public class Api {
    public static final String HOST = "http://service.example/api/";

    public interface RegisterService {
        @Multipart
        @POST("/register.php")
        void register(@Part("answers") String answers, @Part("photo") TypedByteArray photo, Callback<KzResponse> status);
    }
}
