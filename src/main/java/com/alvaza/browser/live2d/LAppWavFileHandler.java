/*
 * Plays a single audio file on its own thread by decoding it with MediaExtractor and MediaCodec
 * and streaming the PCM output into an AudioTrack. The source is chosen in order: content URI,
 * local file, then app asset. The first audio track is decoded in a loop that feeds compressed
 * samples in and writes decoded chunks out until the end-of-stream flag comes back. Codec, track
 * and extractor are always released in the finally block, even when an early return happens.
 */
package com.alvaza.browser.live2d;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LAppWavFileHandler extends Thread {
    private final String filePath;

    public LAppWavFileHandler(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void run() {
        loadAudioFile();
    }

    /**
     * Blocks until playback data is fully written or an error occurs; run calls it, so start()
     * plays asynchronously.
     */
    public void loadAudioFile() {
        MediaExtractor extractor = new MediaExtractor();
        AudioTrack audioTrack = null;
        MediaCodec codec = null;

        try {
            // Content URIs need an activity context; without one the method returns silently.
            if (filePath != null && filePath.startsWith("content://")) {
                if (LAppDelegate.getInstance().getActivity() == null) return;
                extractor.setDataSource(LAppDelegate.getInstance().getActivity(), Uri.parse(filePath), null);
            } else {
                String actualPath = filePath;
                if (actualPath != null && actualPath.startsWith("file://")) {
                    actualPath = actualPath.substring("file://".length());
                }
                File audioFile = actualPath == null ? null : new File(actualPath);
                if (audioFile != null && audioFile.isFile()) {
                    extractor.setDataSource(audioFile.getAbsolutePath());
                } else {
                    if (filePath == null || filePath.isEmpty()) {
                        return;
                    }

                    AssetManager assetManager = LAppDelegate.getInstance().getAssets();
                    if (assetManager == null) return;

                    String assetPath = filePath;
                    while (assetPath.startsWith("/")) {
                        assetPath = assetPath.substring(1);
                    }

                    // The descriptor is closed right after setDataSource, whether or not that call
                    // succeeds.
                    AssetFileDescriptor fileDescriptor = assetManager.openFd(assetPath);
                    try {
                        extractor.setDataSource(fileDescriptor);
                    } finally {
                        fileDescriptor.close();
                    }
                }
            }

            // Picks the first track whose MIME type starts with audio/; a file without one returns
            // with nothing played.
            int audioTrackIndex = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }

            if (audioTrackIndex == -1) return;

            MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
            extractor.selectTrack(audioTrackIndex); // 选择要解码的音轨

            String mime = format.getString(MediaFormat.KEY_MIME);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // A missing channel count is treated as mono; any count other than 1 is mapped to
            // stereo, so for example 6 channels are configured as stereo output.
            int channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // The track is sized to the platform minimum for 16-bit PCM, and decoder output is
            // written as 16-bit PCM.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelConfig)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .build();

            // 使用 MediaCodec 解码音频数据
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();

            // Uses the buffer-array API, so the output array must be refetched when the codec
            // signals a change.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean isEOS = false;
            boolean isOutputDone = false;

            // 启动 AudioTrack 播放器
            audioTrack.play();

            while (!isOutputDone) {
                if (!isEOS) {
                    // Waits up to 10 ms (10000 microseconds) for a free input buffer; with no free
                    // buffer, this round only drains output.
                    int inputIndex = codec.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputIndex];
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor is exhausted; an empty buffer
                        // carrying the end-of-stream flag tells the decoder to flush.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isEOS = true;
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                // Other negative codes, such as a timeout or a format change, just repeat the
                // loop.
                int outputIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outputIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isOutputDone = true;
                    }

                    if (info.size > 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputIndex];
                        // write blocks until the chunk fits in the track buffer, which paces
                        // decoding to playback speed.
                        byte[] chunk = new byte[info.size];
                        outputBuffer.get(chunk);
                        audioTrack.write(chunk, 0, chunk.length);
                    }

                    // Each output buffer must be returned to the codec, or decoding stalls once
                    // all buffers are held.
                    codec.releaseOutputBuffer(outputIndex, false);
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                    codec.release();
                } catch (Exception ignored) {
                }
            }
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                    audioTrack.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
        }
    }
}
