/*
 * Reads settings.json from the app's external files folder afresh on each call and parses it as
 * UTF-8 JSON. GTASA.gtasaSelf must already be set, as the folder is taken from that activity.
 */
package o8;

import com.playvicio.game.GTASA;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/** The settings file, settings.json in the app's external files folder: "nickname" and "ip". */
public class UserSettings {
    /** The settings; an empty object where the file is missing or unreadable. */
    public JSONObject getSettings() {
        File file = new File(GTASA.gtasaSelf.getExternalFilesDir(null), "settings.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing file, a read error or malformed JSON all give an empty object, so
            // optString then returns an empty string.
            return new JSONObject();
        }
    }
}
