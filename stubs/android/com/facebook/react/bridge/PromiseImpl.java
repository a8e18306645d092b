/*
 * Stand-in for React Native's PromiseImpl: hands the first answer to the resolve or reject
 * callback (the JS side of the promise); later answers are dropped.
 */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    public interface Callback {
        void invoke(Object... args);
    }

    private Callback resolve;
    private Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        if (reject != null) {
            final WritableNativeMap error = new WritableNativeMap();
            error.putString("code", code);
            error.putString("message", message != null ? message : "Error not specified.");
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }
}
