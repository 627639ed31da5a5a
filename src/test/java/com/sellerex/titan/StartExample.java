package com.sellerex.titan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.beldelin.platform.android.BeldelinConf;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import stubs.BeldelinServer;
import testing.Backend;

/**
 * The start (see README.md): the host's part and no more. Runs the backend stand-in on the
 * setting's port with the data in stubs/server.properties, launches GameApp and prints what shows.
 * Not a test: only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static List<String> lines(File log) {
        try {
            return log.exists() ? Files.readAllLines(log.toPath()) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void start() throws Exception {
        File data = new File("target/start-data");
        data.mkdirs();
        Files.copy(new File("stubs/server.properties").toPath(), new File(data, "server.properties").toPath(), StandardCopyOption.REPLACE_EXISTING);
        File log = new File(data, "received.log");
        log.delete();
        HttpServer server = BeldelinServer.start(URI.create(BeldelinConf.getParam("url")).getPort(), data);
        try {
            GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
            System.out.println("Started: " + app.getLocalClassName() + ", running: " + (GameApp.getInstance() == app));
            Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && lines(log).size() >= 2);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            }
            System.out.println("The stand-in received:");
            for (String line : lines(log)) {
                System.out.println("  " + line);
            }
        } finally {
            server.stop(0);
        }
    }
}
