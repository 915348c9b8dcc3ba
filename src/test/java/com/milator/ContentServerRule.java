package com.milator;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import android.support.v4.app.JobIntentService;

import com.evernote.android.job.JobManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import com.milator.bl.ConferencesManager;
import com.milator.bl.ExpertManager;
import com.milator.bl.LocationManager;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.SponsorManager;
import com.milator.bl.ServerManager;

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
        Field jobManager = JobManager.class.getDeclaredField("instance");
        jobManager.setAccessible(true);
        jobManager.set(null, null);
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
        ((MilatorApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Replaces text in a data file and marks it changed a minute from now. */
    public void edit(String name, String from, String to) throws IOException {
        Path file = new File(data, name).toPath();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (!text.contains(from)) {
            throw new AssertionError(name + " lacks " + from);
        }
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        file.toFile().setLastModified(System.currentTimeMillis() + 60_000);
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
