// Stand-in for the shrunk support-library DialogFragment (android.support.v4.app.h): hands on to the
// platform's android.app.DialogFragment through i.
package android.support.v4.app;

import android.app.Dialog;

public class h extends i {
  public Dialog b() { return getDialog(); }

  public int a(t transaction, String tag) { return show(transaction.platform(), tag); }
}
