/*
 * Maps each source value through func to an inner LiveData and re-emits that inner LiveData's
 * values on result. The observer's field a holds the current inner source, and it is swapped
 * whenever func returns a different instance.
 */
package androidx.lifecycle;

import androidx.arch.core.util.Function;

public class y {

    public static <X, Y> LiveData<Y> a(
            LiveData<X> source, Function<X, LiveData<Y>> func) {

        final MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, new Observer<X>() {

            LiveData<Y> a;

            @Override
            public void onChanged(X x) {
                LiveData<Y> newLiveData = func.apply(x);
                // When func returns the same instance, its subscription is kept, since
                // MediatorLiveData rejects re-adding a source with another observer.
                if (a == newLiveData) {
                    return;
                }
                if (a != null) {
                    result.removeSource(a);
                }
                a = newLiveData;
                if (newLiveData != null) {
                    result.addSource(newLiveData, new Observer<Y>() {
                        @Override
                        public void onChanged(Y y) {
                            result.setValue(y);
                        }
                    });
                }
            }
        });
        return result;
    }
}
