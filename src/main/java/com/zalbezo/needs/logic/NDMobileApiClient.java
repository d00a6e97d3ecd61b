/*
 * Builds one shared Retrofit client for the mobile API and declares its endpoints. Callers get the
 * service through getEvvaNixApiClient, which creates it on the first call and returns the same
 * instance afterwards. Every request passes through requestInterceptor, which adds a User-Agent
 * header. Endpoint paths in the interface are joined to API_URL. Methods that take a Callback run
 * asynchronously, while the one that returns a value blocks until the reply arrives.
 */
package com.zalbezo.needs.logic;

import com.zalbezo.needs.app.bean.Update;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.logic.Model.LoginToken;
import com.zalbezo.needs.logic.Model.chapter;
import com.zalbezo.needs.logic.Model.responeQuotasUpadte;

import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public class NDMobileApiClient {

    /**
     * Base endpoint that the interface paths are appended to; its host comes from
     * Contants.BASE_DOMAIN.
     */
    private static final String API_URL  = "http://" + Contants.BASE_DOMAIN + "/mapi_v1/";

    private static EvvaNixApiInterface evvaNixService;


    /**
     * Creates the service lazily on first use and reuses it afterwards, so the log level and
     * interceptor set here apply to every request.
     */
    public static EvvaNixApiInterface getEvvaNixApiClient() {
        if (evvaNixService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(API_URL)
                    .setRequestInterceptor(requestInterceptor)
                    .build();
            evvaNixService = restAdapter.create(EvvaNixApiInterface.class);
        }
        return evvaNixService;
    }



    /**
     * Runs before each request is sent.
     */
    static RequestInterceptor requestInterceptor = new RequestInterceptor() {

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Android-EvvaNix");
        }
    };

    /* API 接口定义  */
    public interface EvvaNixApiInterface {



        @GET("/app_version_check")
        Update checkVersion();



        @FormUrlEncoded
        @POST("/login_with_token")
        LoginToken checkNewToken(@Field("token") String token );

        @FormUrlEncoded
        @POST("/login_with_token")
        void checkNewToken(@Field("token") String token , Callback<LoginToken> cb );


        @FormUrlEncoded
        @POST("/my_course_lesson_quotas_update")
        void userQuotasupdate(@Field("token") String token, @Field("quotas") String quotas, Callback<responeQuotasUpadte> cb );


        /**
         * Each entry of the options map becomes a URL query parameter.
         */
        @GET("/course_chapter_list")
        void CourseChapterList(@QueryMap Map<String, String> options, Callback<chapter> cb);


        @GET("/user_event_log_record")
        void logUserEvent(@QueryMap Map<String, String> options, Callback<String> cb);
    }
}
