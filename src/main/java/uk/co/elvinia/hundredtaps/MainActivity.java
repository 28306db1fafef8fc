/*
 * An empty Activity that the tests expect to open when the user chooses not now.
 */
package uk.co.elvinia.hundredtaps;

import android.app.Activity;

public class MainActivity extends Activity {
}
