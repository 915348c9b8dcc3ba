package com.milator;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;

import com.evernote.android.job.JobManager;
import com.google.firebase.provider.FirebaseInitProvider;
import com.milator.bl.ConferencesManager;
import com.milator.bl.ExpertManager;
import com.milator.bl.LocationManager;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.ServerManager;
import com.milator.bl.SponsorManager;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import butterknife.internal.DebouncingOnClickListener;
import com.sun.net.httpserver.HttpServer;
import conference.server.ContentServer;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Serves a fresh copy of the sample data (stubs/data) on conference.example:80 for one test, and
 * sets the device clock to the real time, as a phone has it.
 */
public class ContentServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public File data;
    public ContentServer server;
    private HttpServer failing;
    private final TimeZone timeZone = TimeZone.getDefault();
    private static final long DAY = 86_400_000L;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        Path source = new File("stubs/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new ContentServer(data, 80);
        server.start();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        restartApplication();
    }

    /**
     * Robolectric created the application before the server was up, and keeps the statics of
     * earlier tests: start it again as a fresh process would, with the server there.
     */
    private static void restartApplication() throws Exception {
        Timber.uprootAll();
        for (Class<?> singleton : new Class<?>[]{JobManager.class, com.milator.bl.NotificationManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        for (Object manager : new Object[]{ProgramManager.getInstance(), ExpertManager.getInstance(),
                ConferencesManager.getInstance(), SponsorManager.getInstance(), LocationManager.getInstance()}) {
            for (Field field : manager.getClass().getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType()) && field.getName().contains("Listener")) {
                    field.setAccessible(true);
                    ((List<?>) field.get(manager)).clear();
                }
            }
        }
        Config.isAppInForeground = false;
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        ((MilatorApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Override
    protected void after() {
        TimeZone.setDefault(timeZone);
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
        folder.delete();
    }

    /** Puts a server in the content server's place that answers every request with this status. */
    public void failWith(int status) throws IOException {
        server.stop();
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
    }

    /** Replaces text in a data file and marks it changed. */
    public void edit(String name, String from, String to) throws IOException {
        Path file = new File(data, name).toPath();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (!text.contains(from)) {
            throw new AssertionError(name + " lacks " + from);
        }
        long before = file.toFile().lastModified();
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        changed(file.toFile(), before);
    }

    /**
     * Moves the sample conference's first day to today and sets the device's time zone so that it
     * is about 11:45 there now: the 9:00 keynote is over, the 10:30-12:30 workshop block runs,
     * and the second day is tomorrow.
     */
    public void moveToToday() throws Exception {
        long now = System.currentTimeMillis();
        int offset = (int) (((11 * 60 + 45) * 60_000L - now % DAY) / 60_000 * 60_000);
        TimeZone.setDefault(new SimpleTimeZone(offset, "Conference"));
        long today = (now - (now + offset) % DAY) / 1000;

        JSONObject days = read("lists/days.json");
        for (int day = 1; day <= 2; day++) {
            days.getJSONObject(String.valueOf(day)).put("start_at_timestamp", today + (day - 1) * 86400L)
                    .put("end_at_timestamp", today + (day - 1) * 86400L + 86340);
        }
        write("lists/days.json", days);
        JSONObject programs = read("lists/programslive.json");
        for (Iterator<String> ids = programs.keys(); ids.hasNext(); ) {
            JSONObject program = programs.getJSONObject(ids.next());
            long dayStart = today + (program.getInt("day_id") - 1) * 86400L;
            program.put("start_timestamp", dayStart + program.getLong("start_timestamp") % 86400)
                    .put("end_timestamp", dayStart + program.getLong("end_timestamp") % 86400);
        }
        write("lists/programslive.json", programs);
    }

    /** Sets one field of one entry of a data list, marking the list changed. */
    public void set(String name, String id, String field, Object value) throws Exception {
        JSONObject list = read(name);
        list.getJSONObject(id).put(field, value);
        write(name, list);
    }

    /** Removes one entry of a data list, marking the list changed. */
    public void remove(String name, String id) throws Exception {
        JSONObject list = read(name);
        list.remove(id);
        write(name, list);
    }

    private JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private void write(String name, JSONObject json) throws IOException {
        File file = new File(data, name);
        long before = file.lastModified();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        changed(file, before);
    }

    /** Last-Modified counts whole seconds: each change is a second later than the one before. */
    private static void changed(File file, long before) {
        file.setLastModified(Math.max(System.currentTimeMillis() + 60_000, before + 1000));
    }

    /** Downloads all the conference data and the locale as the splash screen does. */
    public void download() throws Exception {
        ServerManager.getInstance().downloadAllServerData();
        PrefManager.getInstance().setServerDataIsSynced(true);
    }

    /**
     * Lets the device's time pass with the real time until the condition holds: background tasks
     * run on real threads, and the main looper and the device clock follow.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
