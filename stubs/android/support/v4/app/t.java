// Stand-in for the shrunk support-library FragmentTransaction (android.support.v4.app.t): wraps the
// platform's android.app.FragmentTransaction.
package android.support.v4.app;

public class t {
  private final android.app.FragmentTransaction tx;

  public t(android.app.FragmentTransaction tx) { this.tx = tx; }

  android.app.FragmentTransaction platform() { return tx; }

  public t a(i fragment) { tx.remove(fragment); return this; }

  public t a(String name) { tx.addToBackStack(name); return this; }
}
