/*
 * Declares an activity with no behavior of its own beyond Activity.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;

public class ModeTimingActivity extends Activity {

}
