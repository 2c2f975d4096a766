package com.prirerex.easycheck.net;

import com.prirerex.easycheck.base.BaseActivity;
import com.prirerex.easycheck.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one API reply for a screen or fragment. The subscription ends with its host, so no
 * callback reaches a destroyed view. A reply with code 1 goes to onSuccess, any other to
 * onServiceError; a failed request, and any exception thrown while handling a reply, goes to
 * onNetError.
 */
public abstract class RetrofitObserver<T> implements Observer<T> {

    private static final int CODE_SUCCESS = 1;

    /**
     * Only the field of the constructor used is set; the other stays null.
     */
    private BaseActivity mActivity;
    private BaseFragment mFragment;

    public RetrofitObserver(BaseActivity activity) {
        mActivity = activity;
    }

    public RetrofitObserver(BaseFragment fragment) {
        mFragment = fragment;
    }

    public abstract void onSuccess(T response);

    public void onServiceError(T response) {
    }

    public void onNetError(Throwable e) {
    }

    @Override
    public void onSubscribe(Disposable d) {
        // With neither host, the subscription is held nowhere and runs until the reply arrives.
        if (mActivity != null) {
            mActivity.addSubscribe(d);
        } else if (mFragment != null) {
            mFragment.addSubscribe(d);
        }
    }

    @Override
    public void onNext(T t) {
        try {
            // A T that is not a BaseResponse always goes to onServiceError.
            if (t instanceof BaseResponse && ((BaseResponse<?>) t).getCode() == CODE_SUCCESS) {
                onSuccess(t);
            } else {
                onServiceError(t);
            }
        } catch (Exception e) {
            // Only Exceptions are caught here. An Error thrown by a handler passes through.
            onNetError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Per the Observer contract, onComplete does not follow onError.
        onNetError(e);
    }

    @Override
    public void onComplete() {
    }
}
