package app.async;

import rx.functions.Action1;

/**
 * An rx Action1 for Observable.subscribe that hands each emitted value to onResult.
 */
public abstract class Callback<T> implements Action1<T> {

    @Override
    public void call(T data) {
        onResult(data);
    }

    public abstract void onResult(T data);
}
