/*
 * Fetches question bank and oral data from sync endpoints. The bank call posts a whole field map,
 * while the oral call sends a single field named version; each decodes a list under data.
 */
package com.zalvizo.calapp.service;

import com.zalvizo.calapp.service.response.OralResponse;
import com.zalvizo.calapp.service.response.QuestionBankResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface QuestionBankService {

    @FormUrlEncoded
    @POST("/synquestionbank")
    Observable<QuestionBankResponse> checkVersion(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/synoral")
    Observable<OralResponse> checkOralVersion(@Field("version") String version);

}
