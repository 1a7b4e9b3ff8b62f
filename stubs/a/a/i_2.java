// Stand-in for the shrunk RxJava 2 ObservableOnSubscribe (a.a.i_2): the create callback.
package a.a;

public interface i_2<T> {
  void a(h_2<T> emitter) throws Exception;
}
