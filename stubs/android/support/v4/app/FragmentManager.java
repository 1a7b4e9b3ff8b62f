// Stand-in for the support-library FragmentManager: wraps the platform's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
  private final android.app.FragmentManager fm;

  public FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

  public t a() { return new t(fm.beginTransaction()); }

  public i a(String tag) { return (i) fm.findFragmentByTag(tag); }
}
