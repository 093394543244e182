/*
 * Declares Retrofit endpoints for account actions, each posting the caller's map as form fields
 * and returning an RxJava Observable. Register and login decode into CustomerRegisterResponse;
 * unlock, feedback and status checks return only the Head envelope.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.CustomerRegisterResponse;
import com.zalvizo.calapp.service.response.Head;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CustomerService {

    @FormUrlEncoded
    @POST("/customer/register")
    Observable<CustomerRegisterResponse> register(@FieldMap Map<String, String> params);

    /**
     * Login reuses the registration response type, so callers read both replies the same way.
     */
    @FormUrlEncoded
    @POST("/customer/login")
    Observable<CustomerRegisterResponse> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/customer/unlock")
    Observable<Head> unlock(@FieldMap Map<String, String> params);

    //反馈反馈
    @FormUrlEncoded
    @POST("/feedback/add")
    Observable<Head> addFeedback(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/customer/checkstatus")
    Observable<Head> checkstatus(@FieldMap Map<String, String> params);

}
