package base;

import android.app.Activity;

/** Common superclass of the app's activities: a plain Activity. */
public class BaseActivity extends Activity {
}
