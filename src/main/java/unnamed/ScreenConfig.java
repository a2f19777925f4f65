/*
 * Answers action bar layout questions for the stored context: a screen size bucket, whether an
 * overflow button is needed, tab embedding, bar height and tab width. Each call reads the
 * context's current resources, configuration or theme, so nothing is cached between calls.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v7.appcompat.R;
import android.view.ViewConfiguration;

/**
 * Represents some of the logic for varying app behavior across different devices.
 */
@RestrictTo
public class ScreenConfig {

  public static ScreenConfig create(Context context) {
    return new ScreenConfig(context);
  }

  private Context context;

  private ScreenConfig(Context context) {
    this.context = context;
  }

  /**
   * Returns a size bucket from 2 to 5; larger screens get higher buckets.
   */
  public int getScreenSizeBucket() {
    // Example: a width of 400dp with a smallest width of 400dp gives bucket 3, and a width of
    // 550dp gives bucket 4.
    Configuration c = context.getResources().getConfiguration();
    int width = c.screenWidthDp;
    int height = c.screenHeightDp;

    if (c.smallestScreenWidthDp > 600 || width > 600
            || (width > 960 && height > 720)
            || (width > 720 && height > 960)) {
      return 5;
    }

    if (width >= 500 ||
            (width > 640 && height > 480) ||
            (width > 480 && height > 640)) {
      return 4;
    }

    if (width >= 360) {
      return 3;
    }

    return 2;
  }

  public boolean needsOverflowButton() {
    // From API 19 the answer is always true; on older versions it is true only when the device has
    // no permanent menu key.
    if (Build.VERSION.SDK_INT >= 19) {
      return true;
    }
    if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
      return true;
    }
    return false;
  }

  public int getHalfScreenWidth() {
    // Integer division rounds down, so a width of 1081 pixels gives 540.
    return context.getResources().getDisplayMetrics().widthPixels / 2;
  }

  public boolean shouldEmbedTabs() {
    return context.getResources()
        .getBoolean(R.bool.abc_action_bar_embed_tabs);
  }

  public int getActionBarHeight() {
    TypedArray array = context.obtainStyledAttributes(null,
        R.styleable.ActionBar, R.attr.actionBarStyle, 0);
    int height = array.getLayoutDimension(R.styleable.ActionBar_height, 0);
    Resources r = context.getResources();
    // Without embedded tabs, the bar height is capped at the stacked maximum height.
    if (!shouldEmbedTabs()) {
      height = Math.min(height, r.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
    }
    // Recycling is needed only after both reads from the styled attributes are done.
    array.recycle();
    return height;
  }

  public boolean targetsOldSdk() {
    // True only when the app targets an SDK below 14.
    return context.getApplicationInfo().targetSdkVersion < 14;
  }

  public int getStackedTabMaxWidth() {
    return context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_stacked_tab_max_width);
  }
}
