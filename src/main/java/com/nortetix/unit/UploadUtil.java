package com.nortetix.unit;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadUtil {
    /**
     * Posts the file as multipart field "file" with header usertoken, blocking; returns the reply
     * body (JSON with code, domain, data), or "" if the call fails.
     */
    public static String uploadFile(File file, String url, String token) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder().url(url).addHeader("usertoken", token).post(body).build();
        // execute() blocks; on the main thread Android throws NetworkOnMainThreadException. The
        // response closes when the block ends.
        try (Response response = new HTTPSUtils(MyApplication.getAppContext()).getInstance().newCall(request).execute()) {
            // The whole reply is read into memory as one string.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
