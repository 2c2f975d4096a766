package com.prirerex.easycheck.utils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * subscribeOn chooses where the request runs; observeOn moves only later steps, so callbacks must
 * follow this transformer.
 */
object RxUtil {

    /**
     * Runs the request on the io scheduler and delivers its result on the main thread, where the
     * callbacks touch views.
     */
    @JvmStatic
    fun <T> rxObservableSchedulerHelper(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
}
