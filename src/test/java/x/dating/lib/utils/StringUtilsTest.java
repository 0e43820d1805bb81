/*
 * Checks that a camel-case field name turns into the snake-case name of a string resource, and
 * that the lookup by that name lands on the same id in the app, the theme library and the lib
 * library.
 */
package x.dating.lib.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /** RInject and XVUtils.getResId turn a field name into a resource name, then look it up by name. */
    @Test
    public void fieldNameResolvesToThePinnedResource() {
        Context context = RuntimeEnvironment.getApplication();
        // Each capital letter starts a new lower-case word joined with an underscore.
        String name = StringUtils.splitByUpperCase("labelSignIn");
        assertEquals("label_sign_in", name);
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Both library R classes hold the same id that the lookup by name found, so whichever R a
        // caller uses gives the same string.
        assertEquals(x.dating.theme.swt.R.string.label_sign_in, id);
        assertEquals(x.dating.lib.R.string.label_sign_in, id);
        assertEquals("Sign In", context.getString(id));
    }
}
