/*
 * Runs under Robolectric against a testing Backend whose received lines are tab-separated
 * key=value pairs. It checks that action and error reports carry their fields and the looked-up
 * location. It then checks that the server's action switch set to "1" stops action reports but not
 * error reports.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class BeldelinTrackingUtillsTest {

    private static Map<String, String> fields(String line) {
        Map<String, String> fields = new HashMap<>();
        for (String field : line.split("\t")) {
            // A split limit of 2 keeps any further "=" in the value, so "a=b=c" maps a to "b=c"; a
            // field with no "=" maps to "".
            String[] pair = field.split("=", 2);
            fields.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return fields;
    }

    @Test
    public void reportsCarryFieldsAndLocationAndServerSwitchStopsActions() throws Exception {
        Backend backend = new Backend("geo.127.0.0.1=VN,Hanoi,Hanoi", "action=0");
        try {
            Application app = RuntimeEnvironment.getApplication();
            BeldelinTrackingUtills utills = BeldelinTrackingUtills.getInstance(app);
            // Waits until a location entity is stored, so the reports below carry the Backend's
            // location for 127.0.0.1.
            assertTrue(Backend.waitFor(() -> BeldelinTrackingUtills.getPingNetEntity() != null));

            utills.reportAction("enterGame", "level 3", "0");
            String error = "e".repeat(80);
            utills.reportError("Payment", error, "pay");
            assertTrue(Backend.waitFor(() -> backend.received("POST /track/action").size() == 1
                    && backend.received("POST /track/error").size() == 1));
            Map<String, String> action = fields(backend.received("POST /track/action").get(0));
            assertEquals("enterGame", action.get("action"));
            assertEquals("level 3", action.get("action_value"));
            assertEquals("0", action.get("amount"));
            assertEquals("127.0.0.1", action.get("ip"));
            assertEquals("VN", action.get("country"));
            assertEquals("Hanoi", action.get("province"));
            assertEquals("Hanoi", action.get("city"));
            // The auto id is expected to be the MD5 hex of the device_id field.
            assertEquals(BeldelinUtil.md5(action.get("device_id")), action.get("auto_device_id"));
            Map<String, String> reported = fields(backend.received("POST /track/error").get(0));
            // An 80-character error gives a 50-character title, while error_info keeps all 80.
            assertEquals(error.substring(0, 50), reported.get("error_title"));
            assertEquals(error, reported.get("error_info"));
            assertEquals("127.0.0.1", reported.get("ip"));

            backend.setData("action=1");
            BeldelinTrackingUtills.init(app);
            // Re-running init fetches the switch again; waiting for the stored "1" ensures the
            // next reports see it.
            assertTrue(Backend.waitFor(() -> "1".equals(BeldelinUtil.readPrefs(app, "beldelinTrack", "action"))));
            utills.reportAction("enterGame", "level 4", "0");
            utills.reportError("Payment", "declined", "pay");
            assertTrue(Backend.waitFor(() -> backend.received("POST /track/error").size() == 2));
            List<String> actions = backend.received("POST /track/action");
            // The second error report arrives while the action count stays at 1, so only actions
            // are switched off.
            assertEquals(1, actions.size());
        } finally {
            backend.stop();
        }
    }
}
