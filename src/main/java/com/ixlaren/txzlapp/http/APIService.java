/*
 * Declares two form-encoded POST endpoints, each returning an RxJava Observable of its response
 * entity.
 */
package com.ixlaren.txzlapp.http;

import com.ixlaren.txzlapp.common.http.entity.CompressConfig;
import com.ixlaren.txzlapp.common.http.entity.UserInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    String BASEURL = "";


    /**
     * Both calls send everything in one form field named parameters, which the helper fills with
     * encrypted JSON text from AesUtil.
     */
    @FormUrlEncoded
    @POST("ttask/getConfig")
    Observable<CompressConfig> getConfig(@Field("parameters") String parameters);


    @FormUrlEncoded
    @POST("ttask/saveInfo")
    Observable<UserInfo> saveUserInfo(@Field("parameters") String parameters);


}
