// Stand-in for a microphone (a device): a javax.sound.sampled mixer whose one capture line hears
// the file mic.raw in the game directory (raw PCM, 16 kHz, 16-bit signed, mono, little-endian) at
// the pace a real microphone delivers it, with silence after its end. With no mic.raw the line
// fails to open. The mixer and its line are one object, which the nested provider hands out.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMicrophone implements Mixer, TargetDataLine {
    private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, false);
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in microphone", "standin", "Hears mic.raw", "1") {
    };
    private static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, FORMAT);

    private byte[] sound;
    private long delivered;
    private long startMillis;
    private boolean running;

    private static final StandInMicrophone MICROPHONE = new StandInMicrophone();

    /** Registered in META-INF/services for AudioSystem. */
    public static class Provider extends MixerProvider {
        @Override
        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        @Override
        public Mixer getMixer(Mixer.Info info) {
            if (info != null && info != INFO) throw new IllegalArgumentException("Not this provider's mixer: " + info);
            return MICROPHONE;
        }
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        if (!format.matches(FORMAT)) throw new LineUnavailableException("The microphone records only " + FORMAT);
        try {
            sound = Files.readAllBytes(Path.of("mic.raw"));
        } catch (IOException e) {
            throw new LineUnavailableException("No microphone: " + e);
        }
        delivered = 0;
        // Timing starts at open, not at start(): a real capture line begins capturing when
        // started, but here the clock for the file runs from now, and a late read gets audio that
        // is already due without waiting.
        startMillis = System.currentTimeMillis();
    }

    @Override public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }
    @Override public void open() throws LineUnavailableException { open(FORMAT); }

    /** Blocks until len bytes have been heard, as a real capture line does. */
    @Override
    public int read(byte[] buffer, int offset, int len) {
        // A len that is not a whole number of 2-byte frames is rounded down here, where the
        // TargetDataLine contract throws IllegalArgumentException.
        len -= len % FORMAT.getFrameSize();
        long due = startMillis + (delivered + len) * 1000 / (long) (FORMAT.getFrameRate() * FORMAT.getFrameSize());
        try {
            Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        int heard = (int) Math.max(0, Math.min(len, sound.length - delivered));
        System.arraycopy(sound, (int) Math.min(delivered, sound.length), buffer, offset, heard);
        Arrays.fill(buffer, offset + heard, offset + len, (byte) 0);
        delivered += len;
        return len;
    }

    @Override
    public void close() {
        sound = null;
        running = false;
    }

    @Override public boolean isOpen() { return sound != null; }
    @Override public void start() { running = true; }
    @Override public void stop() { running = false; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running; }
    @Override public AudioFormat getFormat() { return FORMAT; }
    @Override public int getBufferSize() { return (int) FORMAT.getFrameRate() * FORMAT.getFrameSize(); }
    /**
     * This is always 0, even when audio is due; a real capture line reports how many captured
     * bytes can be read without blocking.
     */
    @Override public int available() { return 0; }
    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public long getLongFramePosition() { return delivered / FORMAT.getFrameSize(); }
    @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1_000_000L / FORMAT.getFrameRate()); }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public void drain() {}
    @Override public void flush() {}
    @Override public Line.Info getLineInfo() { return LINE; }
    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE}; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
    @Override public boolean isLineSupported(Line.Info info) { return info.matches(LINE); }

    @Override
    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Not supported: " + info);
        return this;
    }

    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? 1 : 0; }
    @Override public Line[] getSourceLines() { return new Line[0]; }
    @Override public Line[] getTargetLines() { return isOpen() ? new Line[] {this} : new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("Synchronization is not supported"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("Synchronization is not supported"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    /**
     * Listeners are dropped, so none of the OPEN, START, STOP or CLOSE events that a real line
     * sends ever arrive.
     */
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}
}
