package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldelin.platform.android.BeldelinConf;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.BeldelinServer;

/** The backend stand-in on the setting's port, with its data in a new folder. */
public final class Backend {

    public final File dir;
    private final HttpServer server;

    public Backend(String... serverProperties) throws IOException {
        dir = Files.createTempDirectory("beldelin").toFile();
        setData(serverProperties);
        server = BeldelinServer.start(URI.create(url()).getPort(), dir);
    }

    public static String url() {
        return BeldelinConf.getParam("url");
    }

    public void setData(String... serverProperties) throws IOException {
        Files.write(new File(dir, "server.properties").toPath(), String.join("\n", serverProperties).getBytes(StandardCharsets.UTF_8));
    }

    /** The lines of received.log that start with this request. */
    public List<String> received(String request) {
        List<String> lines = new ArrayList<>();
        File log = new File(dir, "received.log");
        try {
            for (String line : log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : lines) {
                if (line.startsWith(request)) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
