/*
 * An empty Activity that the tests expect to open after a successful registration.
 */
package uk.co.elvinia.hundredtaps;

import android.app.Activity;

public class Leaderboard extends Activity {
}
