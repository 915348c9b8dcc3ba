package com.milator;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import conference.server.ContentServer;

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
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Marks a data file changed a minute later than now, so the next check downloads it. */
    public void touch(String name) throws IOException {
        File file = new File(data, name);
        file.setLastModified(System.currentTimeMillis() + 60_000);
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
