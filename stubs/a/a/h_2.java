// Stand-in for the shrunk RxJava 2 ObservableEmitter (a.a.h_2): wraps io.reactivex.ObservableEmitter.
package a.a;

import io.reactivex.ObservableEmitter;

public class h_2<T> {
  private final ObservableEmitter<T> emitter;

  h_2(ObservableEmitter<T> emitter) { this.emitter = emitter; }

  public void a(T value) { emitter.onNext(value); }

  public void I_() { emitter.onComplete(); }
}
