/*
 * Tests NetworkDownloader against an HTTP server on the loopback address that serves model
 * archives under /media/. Each archive is downloaded, unpacked and parsed, and the outcome arrives
 * through a Delivery callback whose latch the test waits on. The shipped chair archive must give a
 * full model with one texture, while a truncated archive and one lacking a model must fail. An
 * archive without materials must arrive untextured, and a TGA texture on a low-RAM device must be
 * halved. The test archives are rebuilt from the chair's own entries, so each changes one thing.
 */
package com.galtelix.roar.vuforia.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.galtelix.roar.TestBackend;
import com.galtelix.roar.vuforia.model.objects.Object3DData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkDownloaderTest {

    private HttpServer mServer;
    private String mBaseUrl;
    /** chair.zip's files by name, and the zips a test adds to serve. */
    private final Map<String, byte[]> mChair = new HashMap<>();
    private final Map<String, byte[]> mZips = new HashMap<>();

    /**
     * Serves the shipped chair.zip, broken.zip: its first 64 bytes, which end inside chair.obj's
     * data, and the zips a test adds.
     */
    @Before
    public void startServer() throws Exception {
        TestBackend.giveDeviceMemory();

        // The path is relative to the working directory, so the tests must run from the directory
        // holding the stubs folder.
        byte[] zip = Files.readAllBytes(Paths.get("stubs/backend/data/media/chair.zip"));
        mZips.put("broken.zip", Arrays.copyOf(zip, 64));
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // Each entry's bytes are read in full before the next getNextEntry, because that call
        // closes the current entry.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            mChair.put(entry.getName(), in.readAllBytes());
        }
        // Port 0 lets the system pick a free port, which the base address then reads back from the
        // running server.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/media/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            // chair.zip is served from the whole file, and any other name is looked up in mZips,
            // so a test must add its archive before calling download.
            byte[] body = name.equals("chair.zip") ? zip : mZips.get(name);
            // The declared length equals the body length, so the client receives a fixed-size
            // response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/media/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        mServer.stop(0);
    }

    @Test
    public void aModelsZipIsUnpackedParsedAndDelivered() throws Exception {
        Delivery delivery = download("chair.zip");

        assertNull(delivery.error);
        Object3DData data = delivery.data;
        // Vertices are stored as three floats each, so the buffer's capacity divided by 3 gives
        // the count: 24 floats mean 8 vertices.
        assertEquals(8, data.getVerts().capacity() / 3);
        assertEquals(12, data.getFaces().getNumFaces());
        assertEquals(1, data.getTextureData().size());
    }

    @Test
    public void aBrokenZipReachesDeliveryFail() throws Exception {
        // broken.zip ends inside chair.obj's data, so the download must report a failure and
        // deliver no model.
        Delivery delivery = download("broken.zip");

        assertNotNull(delivery.error);
        assertNull(delivery.data);
    }

    @Test
    public void anArchiveWithoutAModelReachesDeliveryFail() throws Exception {
        // The archive keeps the material and texture files but drops chair.obj.
        mZips.put("nomodel.zip", zip("chair.mtl", mChair.get("chair.mtl"),
                "chair.png", mChair.get("chair.png")));
        Delivery delivery = download("nomodel.zip");

        assertNotNull(delivery.error);
    }

    @Test
    public void aModelWithoutMaterialsIsDeliveredUntextured() throws Exception {
        // Only chair.obj is kept, so the faces must still parse while no texture is loaded.
        mZips.put("bare.zip", zip("chair.obj", mChair.get("chair.obj")));
        Delivery delivery = download("bare.zip");

        assertNull(delivery.error);
        assertEquals(12, delivery.data.getFaces().getNumFaces());
        assertTrue(delivery.data.getTextureData().isEmpty());
    }

    /**
     * A low-RAM device gets a TGA texture at half size: a 4x4 image of four coloured 2x2 blocks
     * becomes 2x2, one pixel per block.
     */
    @Test
    public void aTgaTextureOnALowRamDeviceIsScaledDownWhole() throws Exception {
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        // An 18-byte TGA header is followed by 16 pixels of 4 bytes each.
        byte[] tga = new byte[18 + 16 * 4];
        tga[2] = 2; // uncompressed true colour
        // Bytes 12 and 14 are the low bytes of width and height, 4 each, and byte 16 sets 32 bits
        // per pixel.
        tga[12] = tga[14] = 4;
        tga[16] = 32;
        tga[17] = 0x20; // top row first
        int[] blocks = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
        for (int i = 0; i < 16; i++) {
            // Pixel i sits at row i / 4 and column i % 4, and the index picks its block from row /
            // 2 and column / 2. For example, i = 9 is row 2, column 1, giving 1 * 2 + 0 = 2, the
            // blue block at the bottom left.
            int argb = blocks[i / 8 * 2 + i % 4 / 2];
            // Each pixel is written as blue, green, red, alpha: shifts of 0, 8 and 16 bits for the
            // first three bytes, and 24 for the alpha byte.
            for (int b = 0; b < 4; b++) tga[18 + i * 4 + b] = (byte) (argb >> (b == 3 ? 24 : 8 * b));
        }
        mZips.put("tga.zip", zip("chair.obj", mChair.get("chair.obj"),
                "chair.mtl", "newmtl wood\nmap_Kd chair.tga\n".getBytes(), "chair.tga", tga));
        Bitmap texture = download("tga.zip").data.getTextureData().get(0);

        assertEquals(2, texture.getWidth());
        assertEquals(2, texture.getHeight());
        // The scaled pixel at column 0, row 1 stands for the bottom-left block, so it must be
        // blue. An image read bottom row first would put red there instead.
        assertEquals(blocks[2], texture.getPixel(0, 1));
    }

    /** A zip of the given names and contents, in turn. */
    private static byte[] zip(Object... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Arguments come in name, content pairs. A misplaced type throws ClassCastException,
            // and an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                out.write((byte[]) namesAndContents[i + 1]);
            }
        }
        // Closing the stream in try-with-resources finishes the archive, so the bytes are taken
        // only after that.
        return bytes.toByteArray();
    }

    /** Starts the download as Scene does and waits for the callback it reports to. */
    private Delivery download(String name) throws InterruptedException {
        Delivery delivery = new Delivery();
        new NetworkDownloader(RuntimeEnvironment.getApplication(), delivery, mBaseUrl + name).startDownload();
        // A download that calls neither callback within ten seconds fails here instead of hanging
        // the test.
        assertTrue(delivery.done.await(10, TimeUnit.SECONDS));
        return delivery;
    }

    /** Kept by the test: the downloader holds its callback only weakly. */
    private static class Delivery implements IModel3dDownloader.Callback {
        /**
         * The first callback of either kind releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * The fields are volatile so that values written on the callback's thread are seen by the
         * test after await.
         */
        volatile Object3DData data;
        volatile Exception error;

        @Override
        public void deliveryResult(Object3DData modelData) {
            data = modelData;
            done.countDown();
        }

        @Override
        public void deliveryFail(Exception e) {
            error = e;
            done.countDown();
        }
    }
}
