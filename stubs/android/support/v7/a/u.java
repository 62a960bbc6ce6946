/*
 * Stand-in for the support library's activity base class, which the app names by its obfuscated
 * name and no registry serves. MainActivity calls only Activity's own members.
 */
package android.support.v7.a;

import android.app.Activity;

public class u extends Activity {
}
