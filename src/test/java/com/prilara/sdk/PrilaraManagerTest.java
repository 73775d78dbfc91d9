/*
 * Drives the shared SDK singleton the way a game does and checks the effects from outside: records
 * the server received, grouped by path into batches, and records still waiting in the log folder
 * as one JSON file each. The helpers poll those two views every 100 ms for up to 15 s. The manager
 * lives across tests, so the distinct gameIds g1 to g4 keep one test's records from matching
 * another's.
 */
package com.prilara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilara.sdk.util.FileUtil;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import demo.MainActivity;
import prilara.server.AnalyticsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the SDK as the game starts it, through PrilaraLayaBridge.init, against the analytics server
 * replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrilaraManagerTest {

    // The manager keeps the first user id it finds for the whole process, so every test plays the
    // same user.
    static final String OPEN_ID = "open-42";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    Context context;
    File logDir;
    AnalyticsServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must come before any init, which passes this context on to the manager.
        PrilaraLayaBridge.mContext = context;
        PrilaraManager.getInstance().setOpenId(OPEN_ID);
        // Where queued records wait; pending reads every file here as one JSONObject.
        logDir = new File(context.getFilesDir(), "prilara/logs");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Binds port 0 to learn a free port and then closes the socket, so nothing listens there until
     * a test starts a server on it.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    static String url(AnalyticsServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The first record that has each field at its value, or null. */
    static JSONObject find(List<JSONObject> records, Object... fieldsAndValues) {
        for (JSONObject record : records) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= String.valueOf(fieldsAndValues[i + 1]).equals(record.optString((String) fieldsAndValues[i]));
            }
            if (match) return record;
        }
        return null;
    }

    static int count(List<JSONObject> records, int type) {
        int count = 0;
        for (JSONObject record : records) {
            if (record.optInt("type") == type) count++;
        }
        return count;
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * fail throws an AssertionError, which ends both the loop and the test.
     */
    static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            Thread.sleep(100);
        }
    }

    List<JSONObject> uploaded(String path) {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (JSONArray batch : server.uploads(path)) {
            for (int i = 0; i < batch.length(); i++) records.add(batch.optJSONObject(i));
        }
        return records;
    }

    List<JSONObject> pending() throws Exception {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (File file : logDir.listFiles()) records.add(new JSONObject(FileUtil.readFromFile(file.getPath())));
        return records;
    }

    /**
     * The condition only answers yes or no, so the match is searched once more to return it.
     */
    JSONObject awaitUploaded(final String path, final Object... fieldsAndValues) throws Exception {
        await(path + " " + java.util.Arrays.toString(fieldsAndValues), new Condition() {
            @Override
            public boolean met() {
                return find(uploaded(path), fieldsAndValues) != null;
            }
        });
        return find(uploaded(path), fieldsAndValues);
    }

    void awaitNonePending(final int type) throws Exception {
        await("no pending file of type " + type, new Condition() {
            @Override
            public boolean met() throws Exception {
                return count(pending(), type) == 0;
            }
        });
    }

    @Test
    public void startFetchesOffsetQueuesStartAndUploadsOnSchedule() throws Exception {
        server = new AnalyticsServer(0);
        PrilaraLayaBridge.init("g1", "c1", url(server), true, false);
        // The log folder exists as soon as init returns, before any background work has run.
        assertTrue(logDir.isDirectory());

        // useOpen is true here, so the record's userId must be the open id set in setUp.
        JSONObject start = awaitUploaded(AnalyticsServer.GAME_INFO, "type", 1, "gameId", "g1");
        assertEquals(OPEN_ID, start.getString("userId"));
        assertEquals("c1", start.getString("channelId"));
        assertEquals(19, start.getInt("sdkVersion"));
        // The first session's id must end in _0; the hide and show test expects _1 after the app
        // returns.
        assertTrue(start.getString("sessionId").matches("af-\\d+-[0-9a-f]{18}_0"));
        assertEquals("Android 35", start.getString("osCode"));
        assertTrue(start.has("manufacture") && start.has("model") && start.has("clientTimestamp"));
        assertFalse(start.has("localTime"));
        assertFalse(start.getString("openId").isEmpty());
        // A type 5 record with serialNumber 1 follows init; after a return to the app, the same
        // type carries -1.
        awaitUploaded(AnalyticsServer.GAME_INFO, "type", 5, "gameId", "g1", "serialNumber", 1);
        // logInfo holds JSON text, so the match is on the exact string, key order included.
        awaitUploaded(AnalyticsServer.LOG_INFO, "sdkId", "g1", "logInfo", "{\"event\":\"init_start\",\"label\":\"1\"}");
        final SharedPreferences preferences = context.getSharedPreferences("prilara_sdk", Context.MODE_PRIVATE);
        // diffTime is stored once the server has answered the offset request, so this waits for
        // that round trip.
        await("the stored offset", new Condition() {
            @Override
            public boolean met() {
                return preferences.contains("diffTime");
            }
        });
        // Uploaded files are deleted, so no type 1 file may remain.
        awaitNonePending(1);

        // Within each batch, records must go out in non-decreasing clientTimestamp order; separate
        // batches are not compared.
        for (JSONArray batch : server.uploads(AnalyticsServer.GAME_INFO)) {
            for (int i = 1; i < batch.length(); i++) {
                assertTrue(batch.getJSONObject(i - 1).getLong("clientTimestamp") <= batch.getJSONObject(i).getLong("clientTimestamp"));
            }
        }
    }

    @Test
    public void eventsQueueOneFileEachAndEmptyIdsAreRefused() throws Exception {
        // A closed port makes every upload fail, so all records stay on disk as files that can be
        // counted.
        String down = "http://127.0.0.1:" + freePort();
        PrilaraLayaBridge.init("g2", "c2", down, true, false);
        sendEveryEvent();
        List<JSONObject> pending = pending();
        // One file for each of the six types produced by init and the five calls, with none
        // doubled.
        for (int type : new int[]{1, 10, 4, 6, 7, 8}) {
            assertEquals("type " + type, 1, count(pending, type));
        }
        JSONObject page = find(pending, "type", 10);
        // sendPage takes the page being left first and the page being entered second.
        assertEquals("home", page.getString("prePageId"));
        assertEquals("shop", page.getString("pageId"));

        // First an empty gameId, then an empty channelId: neither init nor the events after it may
        // add a file, so every count stays at one.
        PrilaraLayaBridge.init("", "c2", down, true, false);
        sendEveryEvent();
        PrilaraLayaBridge.init("g2", "", down, true, false);
        sendEveryEvent();
        pending = pending();
        for (int type : new int[]{1, 10, 4, 6, 7, 8}) {
            assertEquals("type " + type, 1, count(pending, type));
        }
    }

    static void sendEveryEvent() throws Exception {
        PrilaraManager manager = PrilaraManager.getInstance();
        manager.sendPage("home", "shop");
        manager.sendEvent("click", new JSONObject("{\"button\":\"play\"}"));
        manager.sendStage("shop", "enter", new JSONObject());
        manager.sendLevel("L1", "win", new JSONObject());
        manager.sendPay("shop", "L1", "buy", new JSONObject("{\"price\":6}"));
    }

    @Test
    public void storedOffsetIsUsedAndFilesWaitWhileServerIsDown() throws Exception {
        // commit, not apply, so the value is stored before init reads it; minus one day puts every
        // timestamp a day behind the clock.
        context.getSharedPreferences("prilara_sdk", Context.MODE_PRIVATE).edit().putLong("diffTime", -DAY).commit();
        int port = freePort();
        PrilaraLayaBridge.init("g3", "c3", "http://127.0.0.1:" + port, true, false);
        // By then the offset request has failed; the upload at 3 s fails too.
        Thread.sleep(1000);
        PrilaraManager.getInstance().sendEvent("offline", new JSONObject());
        Thread.sleep(2500);
        assertEquals(1, count(pending(), 4));

        // A server now listens on the same port, so the next scheduled upload sends the waiting
        // file.
        server = new AnalyticsServer(port);
        JSONObject event = awaitUploaded(AnalyticsServer.GAME_INFO, "type", 4, "gameId", "g3", "event", "offline");
        assertFalse(event.has("localTime"));
        // The stored offset of minus one day was applied even though no server answered the offset
        // request; 60 s of slack covers the wait.
        assertTrue(Math.abs(event.getLong("clientTimestamp") - (System.currentTimeMillis() - DAY)) < 60000);
        awaitNonePending(4);
    }

    @Test
    public void hideAndShowOfMainActivityReportTimeShownAndReturn() throws Exception {
        server = new AnalyticsServer(0);
        // setup takes the activity through create, start and resume before init runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PrilaraLayaBridge.init("g4", "c4", url(server), true, false);
        // Gives at least 50 ms of showing time, which the duration check below relies on.
        Thread.sleep(50);

        // Pausing MainActivity reports the hide; the type 11 record carries the time shown, in
        // milliseconds.
        controller.pause();
        JSONObject shown = awaitUploaded(AnalyticsServer.GAME_INFO, "type", 11, "gameId", "g4");
        assertTrue(shown.getLong("duration") >= 50);
        assertEquals(OPEN_ID, shown.getString("userId"));

        // Resuming reports the return: a type 5 record with serialNumber -1 in a new session whose
        // id ends in _1.
        controller.resume();
        JSONObject back = awaitUploaded(AnalyticsServer.GAME_INFO, "type", 5, "gameId", "g4", "serialNumber", -1);
        assertTrue(back.getString("sessionId").endsWith("_1"));
    }
}
