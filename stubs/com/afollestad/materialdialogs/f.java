// Stand-in for the shrunk material dialog (com.afollestad.materialdialogs.f): wraps an
// android.app.AlertDialog built by its builder a_2.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import java.util.List;

public class f {
  public interface j { void onClick(f dialog, b which); }

  public interface ListCallbackSingleChoice {
    boolean onSelection(f dialog, View itemView, int which, CharSequence text);
  }

  private AlertDialog dialog;
  private int selected;

  f(int selected) { this.selected = selected; }

  public void show() { dialog.show(); }
  public boolean isShowing() { return dialog.isShowing(); }
  public void dismiss() { dialog.dismiss(); }
  public int h() { return selected; }

  // The tapped row of the dialog's list, or null when it cannot be had.
  private View rowView(int which) {
    try {
      ListView lv = dialog.getListView();
      return lv == null ? null : lv.getChildAt(which - lv.getFirstVisiblePosition());
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static class a_2 {
    private final Context context;
    private int title, content, positive, negative; // 0 = not set
    private j onPositive, onNegative;
    private boolean cancelable = true;
    private Boolean touchOutside; // null = leave the platform default
    private List<String> items;
    private int selectedIndex = -1;
    private ListCallbackSingleChoice callback;

    public a_2(Context context) { this.context = context; }

    public a_2 a(int titleRes) { title = titleRes; return this; }
    public a_2 b(int contentRes) { content = contentRes; return this; }
    public a_2 c(int positiveTextRes) { positive = positiveTextRes; return this; }
    public a_2 d(int negativeTextRes) { negative = negativeTextRes; return this; }
    public a_2 a(j cb) { onPositive = cb; return this; }
    public a_2 b(j cb) { onNegative = cb; return this; }
    public a_2 a(boolean value) { cancelable = value; return this; }
    public a_2 b(boolean value) { touchOutside = value; return this; }
    public a_2 a(List<String> list) { items = list; return this; }
    public a_2 a(int index, ListCallbackSingleChoice cb) {
      selectedIndex = index;
      callback = cb;
      return this;
    }

    public f b() {
      final f d = new f(selectedIndex);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      if (title != 0) builder.setTitle(title);
      if (content != 0) builder.setMessage(content);
      if (positive != 0) {
        builder.setPositiveButton(positive, (di, w) -> {
          if (onPositive != null) onPositive.onClick(d, b.POSITIVE);
        });
      }
      if (negative != 0) {
        builder.setNegativeButton(negative, (di, w) -> {
          if (onNegative != null) onNegative.onClick(d, b.NEGATIVE);
        });
      }
      builder.setCancelable(cancelable);
      if (items != null) {
        final CharSequence[] texts = items.toArray(new CharSequence[0]);
        final boolean hasPositive = positive != 0;
        builder.setSingleChoiceItems(texts, selectedIndex, (di, which) -> {
          d.selected = which;
          if (callback != null) callback.onSelection(d, d.rowView(which), which, texts[which]);
          if (!hasPositive) d.dismiss();
        });
      }
      d.dialog = builder.create();
      if (touchOutside != null) d.dialog.setCanceledOnTouchOutside(touchOutside);
      return d;
    }

    public f c() {
      f d = b();
      d.show();
      return d;
    }
  }
}
