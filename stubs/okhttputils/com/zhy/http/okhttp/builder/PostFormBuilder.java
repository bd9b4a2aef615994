// Small replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: only what
// the app calls, handing the work on to okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Builds a multipart/form-data POST: form fields, then files. */
public class PostFormBuilder {
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Request.Builder request = new Request.Builder();
    private Map<String, String> params;
    private String filePartName;
    private String fileFilename;
    private File file;

    /** Adds a file part named name, sent as filename; its type is guessed from filename. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        this.filePartName = name;
        this.fileFilename = filename;
        this.file = file;
        return this;
    }

    /** Form fields; a null value throws in build(), as in the library. */
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    /** Tag for OkHttpUtils.cancelTag. */
    public PostFormBuilder tag(Object tag) {
        request.tag(tag);
        return this;
    }

    public RequestCall build() {
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileFilename);
        if (type == null) {
            type = "application/octet-stream";
        }
        body.addFormDataPart(filePartName, fileFilename, RequestBody.create(MediaType.parse(type), file));
        return new RequestCall(request, body.build());
    }
}
