/*
 * Stand-in for android.support.v7.app.ActionBarActivity (appcompat-v7, not served by any registry).
 * Like the real one it is a support-v4 FragmentActivity; the app uses no ActionBar API of it.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
