/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a raw file on a background thread, then
 * wraps that data in a 44-byte WAV header in a second file whose URI is handed out. startRecording
 * creates both files, opens the AudioRecord and PCM stream, sets state 1, starts capture and
 * launches the reader thread. The reader copies buffers to the stream until the state leaves 1 or
 * the audioRecord field is cleared. stopRecording stops capture, clears that field, joins the
 * reader, closes the stream and only then converts, so the WAV sees every written byte.
 */
package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;

import com.android.rcs.ui.AudioDurationUtils;
import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.annotation.Nullable;

public class PcmWavRecorder extends AudioPlayer {
    private static final String TAG = "PcmRecorderManager";
    private static final int SAMPLE_RATE_HZ = 16000;
    private static final int CHANNEL_COUNT = 1;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * Equals BITS_PER_SAMPLE / 8; getDuration uses it to turn byte counts into time.
     */
    private static final int BYTES_PER_SAMPLE = 2;
    private static final String EXTENSION_WAV = ".wav";

    private File wavFile = null;
    private AudioRecord audioRecord = null;
    /**
     * Shared instance that getInstance creates lazily under STATIC_LOCK.
     */
    private static PcmWavRecorder instance = null;
    private FileOutputStream pcmStream = null;
    private Thread readThread = null;

    public PcmWavRecorder(Context context) {
        super(context);
    }

    /**
     * Runs on the reader thread until the state leaves 1, the field is nulled or a write fails. A
     * read of zero or a negative error code writes nothing and the loop tries again.
     */
    private void readAudioLoop(byte[] buffer) {
        while (true) {
            if (getState() != 1) {
                break;
            }
            // Reads the field once into a local, so stopRecording nulling it between the check and
            // the read cannot cause a null dereference here.
            AudioRecord record = audioRecord;
            if (record == null) {
                break;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                continue;
            }
            try {
                pcmStream.write(buffer, 0, read);
            } catch (IOException e) {
                CspLog.d(TAG, "write pcm file IOException");
                break;
            } catch (Exception e) {
                CspLog.d(TAG, "write pcm file Exception");
                break;
            }
        }
    }

    /**
     * Takes each field and nulls it before using it, so a second call finds nothing to release. A
     * failed stop is only logged, and release still runs.
     */
    private void releaseResources() {
        AudioRecord record = this.audioRecord;
        this.audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                CspLog.d(TAG, "stop recording IllegalStateException");
            } catch (Exception e) {
                CspLog.d(TAG, "stop recording Exception");
            }
            record.release();
        }
        FileOutputStream stream = this.pcmStream;
        this.pcmStream = null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                CspLog.d(TAG, "close pcm file IOException");
            } catch (Exception e) {
                CspLog.d(TAG, "close pcm file Exception");
            }
        }
    }

    /**
     * Lowest byte first; for example 16 becomes bytes 10 00 00 00.
     */
    private static void writeIntLittleEndian(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xFF);
        buffer[offset + 2] = (byte) ((value >> 16) & 0xFF);
        buffer[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }

    private static void writeShortLittleEndian(byte[] buffer, int offset, short value) {
        buffer[offset] = (byte) (value & 0xFF);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xFF);
    }

    /**
     * The caller passes the PCM length as totalDataLen (written at offset 40) and PCM length + 36
     * as totalLen (offset 4). For 32000 PCM bytes, offset 4 gets 32036 and offset 40 gets 32000.
     * The casts keep only the low 32 bits.
     */
    private static void writeWavHeader(OutputStream outputStream, long totalDataLen, long totalLen, long sampleRate, int channels, long byteRate, int bitsPerSample) throws IOException {
        // 44-byte canonical wav header
        byte[] header = new byte[44];

        // RIFF chunk descriptor
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        writeIntLittleEndian(header, 4, (int) totalLen);    // ChunkSize
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // 'fmt ' sub-chunk
        // fmt ckID
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // Subchunk1Size (16 for PCM)
        writeIntLittleEndian(header, 16, 16);
        // Audio format (1 for PCM), 2-bytes little-endian
        writeShortLittleEndian(header, 20, (short) 1);
        writeShortLittleEndian(header, 22, (short) channels);
        writeIntLittleEndian(header, 24, (int) sampleRate);
        // For 16000 Hz, one channel and 16 bits this is 16000 * 1 * 16 / 8 = 32000 bytes per
        // second; block align below is 1 * 16 / 8 = 2.
        writeIntLittleEndian(header, 28, (int) byteRate);
        // Block align
        writeShortLittleEndian(header, 32, (short) (channels * bitsPerSample / 8));
        // Bits per sample
        writeShortLittleEndian(header, 34, (short) bitsPerSample);

        // 'data' sub-chunk
        // data ckID
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Subchunk2Size (The length of data that follows)
        writeIntLittleEndian(header, 40, (int) totalDataLen);

        outputStream.write(header, 0, 44);
    }

    /**
     * The context from the first call is kept; contexts passed to later calls are ignored.
     */
    public static AudioPlayer getInstance(Context context) {
        synchronized (STATIC_LOCK) {
            if (instance == null) {
                instance = new PcmWavRecorder(context);
            }
            return instance;
        }
    }

    @Override
    public void startRecording(int channelId, String seq, Context context,
                               long realCostMs, int progress) {
        CspLog.i(TAG, "startRecording:");
        // State is reset before the availability check, so a refused start still clears the
        // previous recording's state.
        resetState();
        if (!isAvailable()) {
            setError(5);
            return;
        }
        // outputFile receives the raw PCM and wavFile the converted copy. Only outputFile is
        // checked, and a failure here returns without setting an error.
        this.outputFile = createFile(context, seq);
        this.wavFile = createFile(context, EXTENSION_WAV);
        if (this.outputFile == null || !this.outputFile.exists()) {
            return;
        }
        // getMinBufferSize reports failure as a negative value. The same size serves as the
        // AudioRecord buffer and the read buffer.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO, AUDIO_FORMAT);
        if (minBufferSize < 0) {
            setError(2);
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO, AUDIO_FORMAT, minBufferSize);
        final byte[] buffer = new byte[minBufferSize];
        try {
            // If the stream cannot be opened, releaseResources frees the AudioRecord created just
            // above.
            pcmStream = new FileOutputStream(this.outputFile);
        } catch (IOException e) {
            CspLog.d(TAG, "open pcm file IOException");
            setError(2);
            releaseResources();
            return;
        } catch (Exception e) {
            CspLog.d(TAG, "open pcm file Exception");
            setError(2);
            releaseResources();
            return;
        }
        try {
            // The source is set only when realCostMs or progress is positive, and the start time
            // only when progress is positive.
            SearchResultAdapter.get().clear();
            if (realCostMs > 0 || progress > 0) {
                SearchResultAdapter.get().setSource(this.outputFile, realCostMs, progress);
                if (progress > 0) {
                    SearchResultAdapter.get().setStartTime(System.currentTimeMillis());
                }
            }
            // State 1 is set before capture starts and before the thread launches, so the reader
            // loop does not exit on its first check.
            setState(1);
            audioRecord.startRecording();
            // Throwing here sends a start that silently did not take effect through the same
            // cleanup path as an IllegalStateException from startRecording.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("recording not started");
            }
            this.startTime = System.currentTimeMillis();
            // Message 100 is removed again in stopRecording.
            handler.sendEmptyMessage(100);
        } catch (IllegalStateException e) {
            releaseResources();
            setState(0);
            setError(2);
            return;
        }

        readThread = new Thread(() -> readAudioLoop(buffer), "PcmRecordThread");
        readThread.start();
    }

    @Override
    public void stopRecording(Context context) {
        // A null field means recording never started or was already stopped, so a repeated call
        // does nothing.
        if (audioRecord == null) {
            return; // Not recording
        }
        handler.removeMessages(100);
        try {
            audioRecord.stop();
        } catch (RuntimeException e) {
            CspLog.d(TAG, "MediaRecorder stop RuntimeException");
        } catch (Exception e) {
            CspLog.d(TAG, "MediaRecorder stop Exception");
        }

        AudioRecord record = audioRecord;
        // Clearing the field lets the reading thread leave its loop before the PCM file is read.
        audioRecord = null;
        // Joining waits for the reader's last write before the stream is closed and the file is
        // read. If interrupted, the interrupt flag is restored and the stop continues.
        Thread reader = readThread;
        readThread = null;
        if (reader != null) {
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pcmStream != null) {
            try {
                pcmStream.close();
            } catch (IOException e) {
                CspLog.d(TAG, "close pcm file IOException");
            }
            pcmStream = null;
        }

        try {
            // Conversion failures are only logged; the recorder still releases, computes a
            // duration and returns to state 0.
            convertPcmToWav(this.outputFile, this.wavFile, SAMPLE_RATE_HZ, CHANNEL_COUNT);
        } catch (IOException e) {
            CspLog.d(TAG, "mAudioRecorder pcmToWav IOException");
        } catch (Exception e) {
            CspLog.d(TAG, "mAudioRecorder pcmToWav has Exception");
        }

        record.release();

        // With a context, the duration comes from the PCM file; without one, it is wall-clock time
        // since startRecording.
        if (context != null) {
            this.duration = AudioDurationUtils.getDurationMs(context, this.outputFile);
        } else {
            this.duration = (int) (System.currentTimeMillis() - this.startTime);
        }
        setState(0);
    }

    /**
     * PCM to WAV.
     */
    public void convertPcmToWav(File pcmFile, File wavFile, int sampleRate, int channelCount)
            throws IOException {
        // An empty PCM file is rejected, so no header-only WAV is produced.
        if (pcmFile == null || !pcmFile.exists() || pcmFile.length() == 0) {
            throw new IOException("Invalid pcm file");
        }
        if (channelCount <= 0 || sampleRate <= 0) {
            throw new IOException("Invalid audio params");
        }
        // The whole PCM file is held in memory while the WAV is written.
        byte[] allPcm = Files.readAllBytes(pcmFile.toPath());
        long totalAudioLen = allPcm.length;
        long totalDataLen = totalAudioLen + 36;
        long byteRate = (long) sampleRate * channelCount * BITS_PER_SAMPLE / 8;
        // Any earlier WAV is removed first; opening the stream below would also truncate it.
        if (wavFile.exists()) {
            wavFile.delete();
        }
        try (FileOutputStream output = new FileOutputStream(wavFile)) {
            writeWavHeader(output, totalAudioLen, totalDataLen, sampleRate, channelCount, byteRate,
                    BITS_PER_SAMPLE);
            output.write(allPcm);
            output.flush();
        }
    }

    /**
     * @return duration in milliseconds.
     */
    @Override
    public int getDuration() {
        // Raw PCM bytes divided by 32000 bytes per second. For example, 64000 bytes gives 64000 *
        // 1000 / 32000 = 2000 ms; the product is computed in long because length() is long.
        return (int) ((outputFile.length() * 1000) / (SAMPLE_RATE_HZ * CHANNEL_COUNT * BYTES_PER_SAMPLE));
    }

    @Override
    public @Nullable Uri getFileUri() {
        // Null until startRecording has created the WAV file.
        if (wavFile == null) {
            return null;
        }
        return Uri.fromFile(wavFile);
    }
}
