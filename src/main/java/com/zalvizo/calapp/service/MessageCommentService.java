/*
 * Posts and lists message comments as form fields taken from an Object map, with each value sent
 * in string form. Sending returns only the Head status, while listing also carries comment data.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.service.response.MessageCommentServiceResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MessageCommentService {

    @FormUrlEncoded
    @POST("/messagecomment/send")
    Observable<Head> send(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/messagecomment/list")
    Observable<MessageCommentServiceResponse> listMessageComment(@FieldMap Map<String, Object> params);
}
