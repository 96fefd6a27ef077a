// Stand-in for RxLife (com.rxjava.rxlife, not served): an Observable converter that delivers on
// the main thread and ends the subscription when its lifecycle owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    public static <T> ObservableConverter<T, Observable<T>> toMain(LifecycleOwner owner) {
        Observable<Lifecycle.Event> destroyed = Observable.<Lifecycle.Event>create(emitter -> {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(event);
            };
            owner.getLifecycle().addObserver(observer);
            emitter.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(
                    () -> owner.getLifecycle().removeObserver(observer)));
        }).subscribeOn(AndroidSchedulers.mainThread());
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread()).takeUntil(destroyed);
    }
}
