/*
 * Checks how Permission tracks asked permissions and fills answers into a result list that has one
 * slot per permission in the list passed to checkPermission. Slots for permissions already granted
 * hold 0, and slots left unanswered hold -1.
 */
package jp.dorravel.novel.famille.app.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void answersFillTheAskedSlotsInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // READ_SMS is granted in advance, so checkPermission must ask for only the other two.
        shadowOf(activity.getApplication()).grantPermissions(READ_SMS);
        Permission permission = new Permission();
        // An answer that comes before any check leaves no result list at all.
        permission.updateResultList(new int[] {0});
        assertNull(permission.getResultList());

        ArrayList<String> list = new ArrayList<>(Arrays.asList(READ_PHONE_STATE, READ_SMS, WRITE_EXTERNAL_STORAGE));
        assertTrue(permission.checkPermission(activity, list));
        assertEquals(Arrays.asList(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE), permission.getPermissionList());
        // The answers fill the asked slots in order. -1 goes to READ_PHONE_STATE in slot 0 and 0
        // goes to WRITE_EXTERNAL_STORAGE in slot 2, while the granted READ_SMS slot holds 0,
        // giving {-1, 0, 0}.
        permission.updateResultList(new int[] {-1, 0});
        assertArrayEquals(new int[] {-1, 0, 0}, permission.getResultList());

        permission.checkPermission(activity, list);
        // A one-item answer fills only the first asked slot. After a null answer the unanswered
        // last slot still reads -1, giving {0, 0, -1}.
        permission.updateResultList(new int[] {0});
        permission.updateResultList(null);
        assertArrayEquals(new int[] {0, 0, -1}, permission.getResultList());

        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // Once every permission is granted, nothing is asked and the check returns false.
        assertFalse(permission.checkPermission(activity, list));
    }
}
