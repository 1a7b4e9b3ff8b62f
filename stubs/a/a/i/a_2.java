// Stand-in for the shrunk RxJava 2 Schedulers (a.a.i.a_2): hands on to io.reactivex.schedulers.Schedulers.
package a.a.i;

public class a_2 {
  public static io.reactivex.Scheduler b() { return io.reactivex.schedulers.Schedulers.io(); }
}
