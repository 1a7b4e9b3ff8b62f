// Stand-in for the shrunk support-library Fragment (android.support.v4.app.i): hands on to the platform's
// android.app.DialogFragment, so that h (the support DialogFragment) can be a subclass of it.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends android.app.DialogFragment {
  // Platform callbacks call the shrunk methods.
  @Override public void onCreate(Bundle b) { a(b); }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
    return a(inflater, container, b);
  }
  @Override public void onViewCreated(View view, Bundle b) { a(view, b); }
  @Override public void onResume() { w(); }
  @Override public void onDestroyView() { g(); }
  @Override public void onDestroy() { y(); }
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    a(requestCode, resultCode, data);
  }

  // Shrunk methods hand on to the platform super methods.
  public void a(Bundle b) { super.onCreate(b); }
  public View a(LayoutInflater inflater, ViewGroup container, Bundle b) {
    return super.onCreateView(inflater, container, b);
  }
  public void a(View view, Bundle b) { super.onViewCreated(view, b); }
  public void w() { super.onResume(); }
  public void g() { super.onDestroyView(); }
  public void y() { super.onDestroy(); }
  public void a(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Plain accessors.
  public Context k() { return getContext(); }
  public FragmentActivity m() { return (FragmentActivity) getActivity(); }
  public Resources n() { return getResources(); }
  public Bundle i() { return getArguments(); }
  public void g(Bundle b) { setArguments(b); }
  public void d(boolean hasMenu) { setHasOptionsMenu(hasMenu); }
  public void a(Intent intent) { startActivity(intent); }
}
