/*
 * Moves a window as the soft keyboard shows or hides, reacting to the keyboard-height changes that
 * KeyboardUtils reports.
 */
package app.keyboard;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.KeyboardUtils;

public final class SoftInputWindowAdjuster implements KeyboardUtils.OnSoftInputChangedListener {
  public final Window window;

  @Override public final void onSoftInputChanged(int height) {
    WindowManager.LayoutParams attributes = window.getAttributes();

    attributes.y = height;
    window.setAttributes(attributes);
    // With a keyboard up, the window is anchored at the bottom and offset by the keyboard height,
    // so a height of 300 lifts it by 300; at 0 it recenters.
    window.setGravity(height > 0 ? Gravity.BOTTOM : Gravity.CENTER);
  }

  public SoftInputWindowAdjuster(Window window) {
    this.window = window;
  }
}
