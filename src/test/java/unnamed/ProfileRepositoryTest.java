/*
 * Round-trips a VpnProfile through ProfileRepository: adding and looking up in memory, saving to
 * and loading from a file by name, and removing from both. The profile name contains a slash, and
 * lookup, load and remove are all expected to work with it.
 */
package unnamed;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ProfileRepositoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedProfileLoadsBackByNameUntilRemoved() {
        VpnProfile profile = new VpnProfile("remote vpn.example 1194");
        profile.name = "a/b profile";
        profile.username = "user";
        ProfileRepository repository = ProfileRepository.getInstance(app);
        repository.add(profile);
        ProfileRepository.saveToFile(app, profile);
        // Lookup returns the very instance that was added, not a copy.
        assertSame(profile, repository.getProfile("a/b profile"));
        VpnProfile loaded = ProfileRepository.loadByName(app, "a/b profile");
        assertEquals(profile.getUuid(), loaded.getUuid());
        assertEquals("remote vpn.example 1194", loaded.getConfig());
        assertEquals("user", loaded.username);
        // The password was never set, so it loads back null, while the uuid, config and username
        // survive the file.
        assertNull(loaded.password);
        // Removing needs the context because it clears the saved file as well as the in-memory
        // entry; loadByName finds nothing afterwards.
        repository.remove(app, profile);
        assertNull(repository.getProfile("a/b profile"));
        assertNull(ProfileRepository.loadByName(app, "a/b profile"));
    }
}
