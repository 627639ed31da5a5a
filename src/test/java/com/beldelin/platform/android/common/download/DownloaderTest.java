package com.beldelin.platform.android.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import testing.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> reports = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reports.add(msg.what == 2 ? "2 " + msg.obj : msg.what);
        }
    };

    @Before
    public void writableStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Downloader downloader(String url) {
        return new Downloader(app, "Titan", "Com.Sellerex.Titan", "2", "2.0", url, "u1", handler);
    }

    private static byte[] served(Backend backend, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File files = new File(backend.dir, "files");
        files.mkdirs();
        Files.write(new File(files, name).toPath(), bytes);
        return bytes;
    }

    @Test
    public void apkDownloadsWholeAndPartialFileResumes() throws Exception {
        Backend backend = new Backend();
        try {
            byte[] apk = served(backend, "titan.apk", 3000);
            String url = Backend.url() + "/files/titan.apk";
            Downloader downloader = downloader(url);
            downloader.download();
            assertTrue(Backend.waitFor(() -> reports.contains("2 " + url)));
            assertTrue(downloader.getFile().getPath().endsWith("/beldelin/download/Com.Sellerex.Titan.2.0.apk"));
            assertArrayEquals(apk, Files.readAllBytes(downloader.getFile().toPath()));
            assertEquals(3000, DownloadDBHelper.getInstance(app).getInfo(url).getTotalSize());
            assertEquals(url, DownloadDBHelper.getInstance(app).getInfoByPackage("com.sellerex.titan").getDownloadUrl());
            assertEquals(3000, DownloadDBHelper.getInstance(app).getInfos(url).get(0).getTotalSize());

            try (RandomAccessFile partial = new RandomAccessFile(downloader.getFile(), "rw")) {
                partial.setLength(1000);
            }
            reports.clear();
            downloader(url).download();
            assertTrue(Backend.waitFor(() -> reports.contains("2 " + url)));
            assertTrue(backend.received("GET /files/titan.apk").get(1).contains("Range: bytes=1000-"));
            assertArrayEquals(apk, Files.readAllBytes(downloader.getFile().toPath()));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void partialFileFromServerIgnoringRangeIsWrittenFromStart() throws Exception {
        byte[] apk = new byte[3000];
        new Random(3).nextBytes(apk);
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        plain.start();
        try {
            String url = "http://localhost:" + plain.getAddress().getPort() + "/titan.apk";
            Downloader downloader = downloader(url);
            Files.write(downloader.getFile().toPath(), Arrays.copyOf(apk, 1000));
            downloader.download();
            assertTrue(Backend.waitFor(() -> reports.contains("2 " + url)));
            assertArrayEquals(apk, Files.readAllBytes(downloader.getFile().toPath()));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void smallTextAnswerAndUnmountedStorageFail() throws Exception {
        Backend backend = new Backend();
        try {
            served(backend, "notes.txt", 100);
            downloader(Backend.url() + "/files/notes.txt").download();
            assertTrue(Backend.waitFor(() -> reports.contains(-4)));

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            reports.clear();
            downloader(Backend.url() + "/files/titan.apk");
            assertTrue(Backend.waitFor(() -> reports.contains(-1)));
        } finally {
            backend.stop();
        }
    }
}
