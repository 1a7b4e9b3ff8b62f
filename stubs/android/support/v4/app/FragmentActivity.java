// Stand-in for the support-library FragmentActivity: a platform android.app.Activity whose fragment
// manager is wrapped in the support FragmentManager stand-in.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
  public FragmentManager f() { return new FragmentManager(getFragmentManager()); }

  // Like the support FragmentActivity: back pops the fragment back stack first.
  @Override public void onBackPressed() {
    android.app.FragmentManager fm = getFragmentManager();
    if (fm.isStateSaved() || !fm.popBackStackImmediate()) super.onBackPressed();
  }
}
