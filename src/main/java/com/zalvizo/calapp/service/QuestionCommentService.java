/*
 * Posts a question comment and lists comments, with form fields built from an Object map whose
 * values are sent as strings. Posting returns the Head status; listing returns comment objects.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.Head;
import com.zalvizo.calapp.service.response.QuestionCommentServiceResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface QuestionCommentService {

    @FormUrlEncoded
    @POST("/questionComment/comment")
    Observable<Head> sendComment(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/questionComment/commentList")
    Observable<QuestionCommentServiceResponse> listComment(@FieldMap Map<String, Object> params);

}
