package com.obtetro.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SvgDownLoadService {
    /**
     * fileName is URL-encoded and inserted as one path segment after "polyart2d/".
     */
    @GET("polyart2d/{fileName}")
    Call<ResponseBody> downloadSvg(@Path("fileName") String fileName);
}
