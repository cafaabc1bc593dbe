/*
 * Robolectric test that the backup agent registers a SharedPreferencesBackupHelper under the key
 * "prefs" for the package's default preferences file, named after the application id plus
 * "_preferences". The registration is read from private framework fields by reflection, so the
 * test depends on those field names.
 */
package be.allavik.rainwidget_lib.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import be.allavik.rainwidget_lib.BuildConfig;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    /**
     * Reads a field declared on the given class, which may be a superclass of the owner, as with
     * BackupAgentHelper's dispatcher.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void backsUpThePreferencesFileOfTheAppPackage() throws Exception {
        BackupAgent agent = Robolectric.setupBackupAgent(BackupAgent.class);
        assertEquals(BuildConfig.APPLICATION_ID, agent.getPackageName());
        Object dispatcher = field(agent, BackupAgentHelper.class, "mDispatcher");
        Map<?, ?> helpers = (Map<?, ?>) field(dispatcher, dispatcher.getClass(), "mHelpers");
        BackupHelper helper = (BackupHelper) helpers.get("prefs");
        assertArrayEquals(new String[] {BuildConfig.APPLICATION_ID + "_preferences"},
                (String[]) field(helper, SharedPreferencesBackupHelper.class, "mPrefGroups"));
    }
}
