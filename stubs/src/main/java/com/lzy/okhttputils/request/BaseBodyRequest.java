/* Stand-in for the lzy okhttputils library (not served): a request with a body, sent as
 * application/json when upJson was given, as multipart/form-data when a file param was given,
 * otherwise as a form of the params (empty without params). */
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");

    private final String method;
    protected String json;
    protected final Map<String, File> files = new LinkedHashMap<>();

    public BaseBodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    /** A file part under key; the body is then sent as multipart/form-data with the other params. */
    @SuppressWarnings("unchecked")
    public R params(String key, File file) {
        if (key != null && file != null) files.put(key, file);
        return (R) this;
    }

    @Override
    public Request generateRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MEDIA_TYPE_JSON, json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                for (String value : param.getValue()) {
                    multipart.addFormDataPart(param.getKey(), value);
                }
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                for (String value : param.getValue()) {
                    form.add(param.getKey(), value);
                }
            }
            body = form.build();
        }
        return newBuilder().url(url).method(method, body).build();
    }
}
