package ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class ThemedDialog extends AppCompatDialog {
  public ThemedDialog(Context context, int themeResId) {
    super(context, themeResId);
  }
}
