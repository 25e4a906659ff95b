package cz.jaltavik.aiadminassistant.client.ai;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VoiceRecorder {
    // 16 kHz mono 16-bit is what speech recognition wants, and keeps the upload small.
    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    private static volatile boolean recording = false;

    private VoiceRecorder() {
    }

    /**
     * Records from the default microphone until stopRecording and completes with WAV bytes, or
     * exceptionally when no line can be opened.
     */
    public static CompletableFuture<byte[]> startRecording() {
        CompletableFuture<byte[]> future = new CompletableFuture<>();
        recording = true;
        Thread thread = new Thread(() -> {
            try (TargetDataLine line = AudioSystem.getTargetDataLine(FORMAT)) {
                line.open(FORMAT);
                line.start();
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                // A tenth of a second a read, so stopping takes effect quickly.
                byte[] buffer = new byte[3200];
                while (recording) {
                    int read = line.read(buffer, 0, buffer.length);
                    pcm.write(buffer, 0, read);
                }
                line.stop();
                byte[] samples = pcm.toByteArray();
                ByteArrayOutputStream wav = new ByteArrayOutputStream();
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), FORMAT,
                        samples.length / FORMAT.getFrameSize()), AudioFileFormat.Type.WAVE, wav);
                future.complete(wav.toByteArray());
            } catch (Exception e) {
                recording = false;
                future.completeExceptionally(e);
            }
        }, "Sentic voice recorder");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    public static void stopRecording() {
        recording = false;
    }
}
