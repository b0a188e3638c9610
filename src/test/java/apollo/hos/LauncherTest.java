/*
 * Checks that the app declares exactly one launcher activity in its own package, that it is
 * LoginActivity, and that this activity starts and shows its login button.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    @Test
    public void launcherIsLoginActivityAndItStarts() {
        // setPackage limits the query to this app, so a count of one means no other activity of
        // the package answers MAIN with CATEGORY_LAUNCHER.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("apollo.hos");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // The activity is built with the same MAIN intent a launcher would send, and setup() runs
        // it through create, start and resume, so its layout is inflated before the button lookup.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.btnLogin));
    }
}
