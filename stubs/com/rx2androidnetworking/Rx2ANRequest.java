// Stand-in for Rx2AndroidNetworking's Rx2ANRequest (rx2-android-networking is not served by any
// registry here): a GET sent with the shared OkHttp client of the AndroidNetworking stand-in
// when the Observable is subscribed; the body is parsed with Gson into the given class (field
// names are the JSON keys). A non-2xx status, a body that does not parse, or a failed
// connection goes to onError as an ANError.
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class Rx2ANRequest {

    private final String url;

    private Rx2ANRequest(String url) {
        this.url = url;
    }

    public <T> Observable<T> getObjectObservable(final Class<T> type) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                final Call call = AndroidNetworking.getClient().newCall(new Request.Builder().url(url).build());
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        call.cancel();
                    }
                });
                T result;
                try (Response response = call.execute()) {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        emitter.tryOnError(new ANError(ANError.RESPONSE_FROM_SERVER_ERROR,
                                response.code(), text, response, null));
                        return;
                    }
                    try {
                        result = new Gson().fromJson(text, type);
                    } catch (JsonParseException e) {
                        emitter.tryOnError(new ANError(ANError.PARSE_ERROR, response.code(), text, response, e));
                        return;
                    }
                    if (result == null) {
                        emitter.tryOnError(new ANError(ANError.PARSE_ERROR, response.code(), text, response, null));
                        return;
                    }
                } catch (IOException e) {
                    emitter.tryOnError(new ANError(ANError.CONNECTION_ERROR, 0, null, null, e));
                    return;
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        });
    }

    /**
     * Takes only the URL; the real builder also takes headers, query and path parameters, a tag
     * and a priority, none of which this one accepts.
     */
    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(url);
        }
    }
}
