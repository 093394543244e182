/*
 * Posts one multipart file part to "upload", a path resolved relative to the base URL because it
 * has no leading slash.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.FileUploadResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface FileUploadService {

    @Multipart
    @POST("upload")
    Observable<FileUploadResponse> upload(
            @Part MultipartBody.Part file);

}
