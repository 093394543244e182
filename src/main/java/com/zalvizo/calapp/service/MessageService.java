/*
 * Sends and lists messages as form-encoded posts of string maps. send returns only the Head
 * status, while listMessage decodes into MessageServiceResponse.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.service.response.MessageServiceResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MessageService {

    @FormUrlEncoded
    @POST("/message/send")
    Observable<Head> send(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/message/list")
    Observable<MessageServiceResponse> listMessage(@FieldMap Map<String, String> params);

}
