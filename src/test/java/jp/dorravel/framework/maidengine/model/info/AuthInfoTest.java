/*
 * Checks that the UUID AuthInfo makes survives a reload, even after its default preferences are
 * cleared.
 */
package jp.dorravel.framework.maidengine.model.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthInfoTest {

    @Test
    public void keepsUuidAcrossLoads() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        String uuid = AuthInfo.getInstance(app).getUuid();
        assertNotNull(uuid);
        // load reads the stored id back rather than making a new one.
        assertEquals(uuid, AuthInfo.load(app).getUuid());
        // the default preferences lost: restored from the backup copy
        AuthInfo.pref(app).edit().clear().commit();
        assertEquals(uuid, AuthInfo.load(app).getUuid());
    }
}
