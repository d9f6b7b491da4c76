package base;

import android.app.Activity;

/**
 * Base of the start screen. The screen sets up its own window, so this adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
