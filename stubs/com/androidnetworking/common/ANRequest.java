// Stand-in for Fast Android Networking's ANRequest and its builders (android-networking is not
// served by any registry here). The request is sent with the shared OkHttp client of
// AndroidNetworking on OkHttp's own threads; listeners are called on the main thread.
// post() sends a form-encoded body, upload() a multipart body. Parameters whose value is null
// are left out.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static final int GET = 0;
    private static final int POST = 1;
    private static final int UPLOAD = 2;

    private final int method;
    private final String url;
    private final List<String[]> params;
    private final List<Object[]> files;
    private final Object tag;
    private final boolean noCache;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(int method, String url, List<String[]> params, List<Object[]> files,
                      Object tag, boolean noCache) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.files = files;
        this.tag = tag;
        this.noCache = noCache;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(listener, null);
    }

    public void getAsJSONArray(JSONArrayRequestListener listener) {
        send(null, listener);
    }

    private void send(final JSONObjectRequestListener objectListener,
                      final JSONArrayRequestListener arrayListener) {
        AndroidNetworking.getClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(new ANError(ANError.CONNECTION_ERROR, 0, null, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverError(new ANError(ANError.CONNECTION_ERROR, 0, null, null, e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    deliverError(new ANError(ANError.RESPONSE_FROM_SERVER_ERROR, response.code(),
                            text, response, null));
                    return;
                }
                try {
                    if (objectListener != null) {
                        final JSONObject json = new JSONObject(text);
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                objectListener.onResponse(json);
                            }
                        });
                    } else {
                        final JSONArray json = new JSONArray(text);
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                arrayListener.onResponse(json);
                            }
                        });
                    }
                } catch (JSONException e) {
                    deliverError(new ANError(ANError.PARSE_ERROR, response.code(), text, response, e));
                }
            }

            private void deliverError(final ANError error) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (objectListener != null) {
                            objectListener.onError(error);
                        } else {
                            arrayListener.onError(error);
                        }
                    }
                });
            }
        });
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (noCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        if (method == POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            builder.post(form.build());
        } else if (method == UPLOAD) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) {
                multipart.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    type = "application/octet-stream";
                }
                multipart.addFormDataPart((String) f[0], file.getName(),
                        RequestBody.create(MediaType.parse(type), file));
            }
            RequestBody body = multipart.build();
            if (uploadProgressListener != null) {
                body = new ProgressBody(body, uploadProgressListener);
            }
            builder.post(body);
        }
        return builder.build();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Reports the bytes written so far, out of the whole body, to the upload listener.
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long sofar = written;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(sofar, total);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * The priority is dropped here and in the other builders; the library keeps it and its
         * executor runs higher priorities first.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(GET, url, new ArrayList<String[]>(), new ArrayList<Object[]>(), null, false);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final List<String[]> params = new ArrayList<>();
        private Object tag;
        private boolean noCache;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                params.add(new String[]{key, value});
            }
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder doNotCacheResponse() {
            noCache = true;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(POST, url, params, new ArrayList<Object[]>(), tag, noCache);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final List<String[]> params = new ArrayList<>();
        private final List<Object[]> files = new ArrayList<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            if (value != null) {
                params.add(new String[]{key, value});
            }
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (file != null) {
                files.add(new Object[]{key, file});
            }
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(UPLOAD, url, params, files, null, false);
        }
    }
}
