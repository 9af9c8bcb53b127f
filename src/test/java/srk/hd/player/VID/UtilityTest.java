/*
 * Checks three Utility helpers without a network or other installed apps. They are decoding a
 * Base64 reply and parsing its data array into ModelVideo objects, how createFile treats a bare
 * name, a whole path and null, and checkIfAppInstallForAction for two action codes.
 */
package srk.hd.player.VID;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void repliesDecodeFromBase64AndParseToVideos() throws Exception {
        String json = "{\"success\":\"true\",\"data\":[{\"VideoID\":\"9\",\"Title\":\"Funny Cat Moments\","
                + "\"VideoPath\":\"http://127.0.0.1:8089/media/9_sunrise.mp4\",\"File_Size\":1646}]}";
        // The reply is standard Base64 over the JSON's UTF-8 bytes, which getJsonStringFromBase64
        // must undo before the JSON is parsed.
        String reply = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        JSONObject root = new JSONObject(Utility.getJsonStringFromBase64(reply));
        ArrayList<ModelVideo> videos = Utility.parseVideos(root.getJSONArray("data"));
        assertEquals(1, videos.size());
        assertEquals("9", videos.get(0).getVideoID());
        assertEquals("Funny Cat Moments", videos.get(0).getTitle());
        // File_Size is sent as a JSON number and must come back as the same size.
        assertEquals(1646, videos.get(0).getFileSize());
    }

    @Test
    public void createFileTakesANameOrAWholePathAndMakesNoFile() {
        File file = Utility.createFile("9_sunrise.mp4");
        // A bare name lands in the folder named by DIRECTORY_DOWNLOAD, and createFile makes that
        // folder but not the file.
        assertEquals(Utility.DIRECTORY_DOWNLOAD, file.getParentFile().getName());
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());
        // An absolute path comes back as the same file, and null gives null rather than an
        // exception.
        assertEquals(file, Utility.createFile(file.getAbsolutePath()));
        assertNull(Utility.createFile(null));
    }

    @Test
    public void downloadAndAnyAppNeedNoInstalledApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both codes return true at once and show no toast, so no installed app is looked for.
        assertTrue(Utility.checkIfAppInstallForAction(activity, 0));
        assertTrue(Utility.checkIfAppInstallForAction(activity, 6));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
