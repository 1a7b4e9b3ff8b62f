// Stand-in for the shrunk RxJava 2 Observable (a.a.g_2): wraps io.reactivex.Observable.
package a.a;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class g_2<T> {
  private final Observable<T> obs;

  g_2(Observable<T> obs) { this.obs = obs; }

  public static <T> g_2<T> a(g_2<? extends T> first, g_2<? extends T> second) {
    return new g_2<T>(Observable.<T>concat(first.obs, second.obs));
  }

  // create: source is an i_2<T>. The parameter is Object on purpose: a create method taking the
  // functional interface i_2 would make javac find obs.a(x -> ...) (filter) ambiguous.
  @SuppressWarnings("unchecked")
  public static <T> g_2<T> a(Object source) {
    final i_2<T> s = (i_2<T>) source;
    return new g_2<T>(Observable.<T>create(e -> s.a(new h_2<T>(e))));
  }

  public g_2<T> a(Predicate<? super T> predicate) { return new g_2<T>(obs.filter(predicate)); }

  public g_2<T> b(T defaultItem) { return new g_2<T>(obs.first(defaultItem).toObservable()); }

  public g_2<T> b(Scheduler scheduler) { return new g_2<T>(obs.subscribeOn(scheduler)); }

  public g_2<T> a(Scheduler scheduler) { return new g_2<T>(obs.observeOn(scheduler)); }

  public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
    return obs.subscribe(onNext, onError);
  }
}
