/*
 * Checks SoundPlayer with a shadowed media player that reports the same duration for every source.
 * A .zip suffix in any letter case is dropped before lookup, and both assets and files resolve.
 * Missing ones give the caller's default duration or a false play. It also checks that the asset's
 * file descriptor is closed once the sound is playing.
 */
package jp.dorravel.framework.maidengine.util.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void stripsZipSuffixAndFailsOnMissingFiles() throws Exception {
        // Every source reports 1500 ms, so a result of 1500 shows the path resolved, while -1 is
        // the caller's default coming back.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Application app = RuntimeEnvironment.getApplication();
        SoundPlayer player = new SoundPlayer(app);
        String asset = "Application/sound/se/se-system-button.ogg";
        assertEquals(1500, player.getDurationTime(asset + ".ZIP", -1));
        assertTrue(player.play(asset + ".zip"));
        File file = new File(app.getFilesDir(), "a.ogg");
        Files.write(file.toPath(), new byte[] {1});
        assertEquals(1500, player.getDurationTime(file.getPath() + ".zip", -1));
        // A missing file returns the given default -1 rather than throwing.
        assertEquals(-1, player.getDurationTime(file.getPath() + "x", -1));
        assertFalse(player.play(file.getPath() + "x"));
        assertFalse(player.play("Application/sound/se/none.ogg"));
        assertFalse(player.isPlaying());
        // the asset's descriptor is given back once the player holds the sound
        List<FileDescriptor> given = new ArrayList<>();
        // Records each descriptor the player hands to the data source and returns a distinct key
        // for each call.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            given.add(fd);
            return "fd" + given.size();
        });
        assertTrue(player.play(asset));
        // After a successful play the first descriptor given is no longer valid, that is, it has
        // been closed.
        assertFalse(given.get(0).valid());
    }
}
