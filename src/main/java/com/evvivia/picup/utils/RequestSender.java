package com.evvivia.picup.utils;

import com.evvivia.picup.RequestCancelledException;

import java.io.IOException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends one client's requests so that cancel() can abort the one that is running. As in
 * FriendFeedClient, a request is stored under the lock before it is sent, and after one cancel
 * every later request throws RequestCancelledException.
 */
public class RequestSender {

    private final Object requestLock = new Object();
    private HttpRequestBase request;
    private volatile boolean requestCancelled;

    /**
     * Sends the request on a new client, shut down afterwards, and returns the response body.
     */
    public String send(HttpRequestBase request) throws IOException, RequestCancelledException {
        synchronized (requestLock) {
            this.request = request;
        }
        if (requestCancelled) {
            throw new RequestCancelledException("request cancelled by user");
        }
        try {
            return NetUtils.sendRequestAndShutdown(request);
        } catch (IOException e) {
            // An aborted request surfaces as IOException.
            if (requestCancelled) {
                throw new RequestCancelledException("request cancelled by user");
            }
            throw e;
        }
    }

    public void cancel() {
        synchronized (requestLock) {
            requestCancelled = true;
            if (request != null) {
                request.abort();
            }
        }
    }
}
