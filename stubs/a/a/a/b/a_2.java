// Stand-in for the shrunk RxAndroid AndroidSchedulers (a.a.a.b.a_2): hands on to the real RxAndroid class.
package a.a.a.b;

public class a_2 {
  public static io.reactivex.Scheduler a() {
    return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
  }
}
