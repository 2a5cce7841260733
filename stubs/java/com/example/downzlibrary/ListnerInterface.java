package com.example.downzlibrary;

/**
 * Stand-in for the DownZ library's listener (not served by any registry here): the callbacks
 * TweakLoader implements.
 */
public class ListnerInterface {
    public interface HttpListener<T> {
        void onRequest();

        void onResponse(T response);

        void onError();

        void onCancel();
    }
}
