/*
 * Drives the mod's player through two scenarios: a local six-second tone that is played, paused,
 * resumed, sought past its end and stopped, and a three-second tone that ffmpeg fetches from a
 * local HTTP server. Each test starts the game in its own temporary directory through TestGame and
 * takes the player from NusicManager. Where a state must be reached before asserting, it polls
 * with TestGame.await instead of sleeping a fixed time.
 */
package com.telbenia.nusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telbenia.nusic.core.NusicManager;
import com.telbenia.nusic.core.audio.FFmpegPlayer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started mod's player, on ffmpeg and the paced sound stand-in. */
class FFmpegPlayerTest {

    @Test
    void pauseResumeSeekAndStop(@TempDir Path dir) throws Exception {
        // "tone.wav:6" makes nusic/tone.wav, a six-second 440 Hz sine, before the game starts.
        TestGame.start(dir, null, "tone.wav:6");
        FFmpegPlayer player = NusicManager.getInstance().getPlayer();
        player.play(dir.resolve("nusic/tone.wav").toFile(), null);
        // Waiting past 1000 ms means there is real progress to pause.
        TestGame.await(() -> player.getPosition() > 1000, 4000);

        player.togglePause();
        assertTrue(player.isPaused());
        long paused = player.getPosition();
        Thread.sleep(400);
        // A running player would gain about 400 ms over this sleep, so less than 200 ms of
        // movement shows that the pause held.
        assertTrue(player.getPosition() - paused < 200, "position moved while paused");
        player.togglePause();
        assertTrue(player.isPlaying());
        Thread.sleep(400);
        // After 400 ms of resumed play, the position must lie between the paused position and 800
        // ms past it. This means it neither restarted nor jumped ahead.
        assertTrue(player.getPosition() >= paused && player.getPosition() < paused + 800,
                "resumed at " + player.getPosition() + " after pausing at " + paused);

        TestGame.await(() -> player.getDuration() > 0, 2000);
        // 6000 ms, within 50 ms, matches the six-second tone.
        assertEquals(6000, player.getDuration(), 50);
        // Paused, so no audio thread is left that still writes the position it had.
        player.pause();
        Thread.sleep(200);
        // A seek 60 s past the end is expected to land exactly on the duration.
        player.seek(player.getDuration() + 60_000);
        assertEquals(player.getDuration(), player.getPosition());

        player.stop();
        assertFalse(player.isPlaying());
        // Stopping is expected to reset both position and duration to 0.
        assertEquals(0, player.getPosition());
        assertEquals(0, player.getDuration());
    }

    @Test
    void playStreamPlaysAServedFile(@TempDir Path dir) throws Exception {
        TestGame.start(dir, null);
        TestGame.tone(dir.resolve("served.wav"), 3);
        byte[] body = Files.readAllBytes(dir.resolve("served.wav"));
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Like a real file server it answers "Range: bytes=N-", which ffmpeg asks for when it seeks.
        server.createContext("/served.wav", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // The regex keeps only N, so "bytes=1000-" starts the body at byte 1000; with no Range
            // header the whole body is sent.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
            }
            // A ranged request gets 206 Partial Content and the remaining length; a plain one gets
            // 200 and the full length.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, body.length - start);
            }
        });
        server.start();
        try {
            FFmpegPlayer player = NusicManager.getInstance().getPlayer();
            player.playStream("http://127.0.0.1:" + server.getAddress().getPort() + "/served.wav", null);
            assertTrue(player.isStream());
            TestGame.await(() -> player.getPosition() > 500, 4000);
            assertTrue(player.isPlaying());
            assertEquals(3000, player.getDuration(), 50);
            player.stop();
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            server.stop(0);
        }
    }
}
