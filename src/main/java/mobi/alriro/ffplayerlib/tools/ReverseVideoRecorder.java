/*
 * Re-encodes a video part into the session's save path, either reversed through the base class's
 * reverse buffers or in original order. Decoded YUV planes are rendered to bitmaps, and audio
 * reads become sample buffers. Each producer method wraps a frame or buffer in a RecordMessage and
 * puts it on a one-slot queue, so it waits until the single consumer thread started by
 * setupEncoder has taken the previous message. The consumer opens the recorder and feeds it frames
 * and samples; on the end-of-stream marker it calls computeOutputSize to finish the recorder and
 * report the outcome. stop clears running, which ends the producer and consumer loops, then
 * finishes the recorder and deletes the output.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES30;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioDecoder;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.MediaEncoder2;
import mobi.alriro.ffplayerlib.core.SurfaceFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoEncoder2;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.util.VideoEncoderHelper;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public class ReverseVideoRecorder extends VideoReverse {


    /**
     * Capacity 1, set in the constructor, so put blocks a producer until the consumer has taken
     * the last message; frames, audio and the end marker therefore arrive in the order they were
     * produced.
     */
    private BlockingQueue<VideoEncoder2.RecordMessage> frameQueue;
    /**
     * Y, U and V planes reused for every decoded frame; each frame is rendered into its own new
     * bitmap before the planes are read into again.
     */
    private byte[][] yuvPlanes;
    /**
     * Assigned in setupEncoder only on SDK 18 and above; nulled by computeOutputSize or by a
     * failed start, after which the consumer returns at its next null check.
     */
    private MediaEncoder2 recorder;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * Cleared by stop or by a failed recorder start; every producer loop and the consumer loop
     * test it, so clearing it ends work after the current step.
     */
    boolean running = true;



    public ReverseVideoRecorder(VideoProject session, VideoPart video, AudioTrack audio) {
        super(session, video, audio);
        this.frameQueue = new LinkedBlockingDeque<>(1);
    }

    /**
     * Runs the only consumer of frameQueue; everything the producers queue reaches the recorder
     * through this thread.
     */
    private void startConsumer() {

        Thread thread = new Thread(new Runnable() {
            // vr and ar make sure each kind of failure, frame render or audio encode, is logged at
            // most once per run.
            boolean vr = false;
            boolean ar = false;

            @Override
            public void run() {
                // Below SDK 18 or with no recorder, start is skipped and the loop below returns on
                // its first message because recorder is null.
                if (Build.VERSION.SDK_INT >= 18 && recorder != null) {
                    // Start is locked on the recorder object itself, while the frame and audio
                    // calls below lock the outer instance, the same lock computeOutputSize holds.
                    synchronized (recorder) {
                        // If the recorder cannot open the output path it is released, producers are
                        // stopped and queued messages are taken until end of stream; only then is
                        // the error reported, so a fallback reverser never runs beside the producers.
                        if (!recorder.start(session.getSaveVideoPath())) {
                            recorder.release();
                            recorder = null;
                            running = false;
                            try {
                                while (frameQueue.take().type != 3) {
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError();
                                    }
                                });
                            }
                            return;
                        }
                    }
                }

                // message types: 1 = video frame, 2 = audio samples, 3 = end of stream
                while (running) {
                    try {
                        VideoEncoder2.RecordMessage msg = frameQueue.take();
                        // computeOutputSize nulls recorder, for example after stop, so the thread
                        // exits instead of encoding into a finished recorder.
                        if (recorder == null) {
                            return;
                        }
                        // The end marker finishes the recorder and reports success or error
                        // through computeOutputSize, then leaves the loop, so nothing queued after
                        // it is encoded.
                        if (msg.type == 3) {
                            computeOutputSize();
                            break;
                        }

                        if (msg.type == 1) {
                            if (Build.VERSION.SDK_INT >= 18) {
                                // Same lock as computeOutputSize, so finish cannot run between the
                                // null check and renderFrame.
                                synchronized (ReverseVideoRecorder.this) {
                                    if (recorder == null) {
                                        return;
                                    }
                                    // A false return is logged once through the activity reference
                                    // and later failures are ignored; the frame is dropped either
                                    // way.
                                    if (!recorder.renderFrame(msg.bitmap, (long) msg.timestamp) && !vr) {
                                        if (session.activityRef != null) {
                                            session.activityRef.logEvent( "share", "recorder error", "record image error");
                                            vr = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (msg.type == 2 && Build.VERSION.SDK_INT >= 18 && msg.data != null) {
                                // Longer buffers are cut to their first 4096 bytes, e.g. a
                                // 6000-byte read passes only bytes 0 to 4095 to the encoder.
                                if (msg.data.length > 4096) {
                                    msg.data = Arrays.copyOf(msg.data, 4096);
                                }
                                synchronized (ReverseVideoRecorder.this) {
                                    if (recorder == null) {
                                        return;
                                    }
                                    if (!recorder.encodeAudio(msg.data, (long) msg.timestamp) && !ar) {
                                        if (session.activityRef != null) {
                                            session.activityRef.logEvent("share", "recorder error", "sample image error");
                                            ar = true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps taking messages while
                        // running is set.
                        e.printStackTrace();
                    }
                }


            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }


    @Override
    public void signalEnd() {
        Log.i("MyData"," end codeing  ");

        VideoEncoder2.RecordMessage msg = new VideoEncoder2.RecordMessage();
        msg.type = 3;
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void writeAudio() {


       // d is the running position across all parts and stops the loop once the track no longer
       // contains it; offsetAudio stops it at the end of the current part.
       long d = 0;
        for (AudioPart audioPart : audioTrack.getAudioParts()) {
            AudioPlayer audio = audioPart.getAudioSource();
            long offsetAudio = audioPart.getStartTime();
            audio.seekTo(offsetAudio);
            while (running && audioPart.containsByFrame(offsetAudio) && audioTrack.contains(d)) {

                try {
                    // queueAudioSamples returns its summed timestamp step; that sum is divided by
                    // 1000 before it advances both positions.
                    long ad = queueAudioSamples(audio) / 1000L;
                    offsetAudio += ad;
                    d += ad;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Progress counts one step per batch of queued audio, not per sample.
                doneFrames++;
                reportProgress();
            }
        }

    }


    @Override
    public void writeOriginalAudio() {
        // Number of audio reads: the part's frame count scaled by speed and truncated, e.g. 300
        // frames at speed 0.5 gives 150 reads, each of which may queue several buffers.
        int samples = (int) (videoPart.getFrameLength() * speed);
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        int i = 0;
        try {
            // The try wraps the whole loop, so any exception ends the audio pass, whereas
            // writeOriginalFrames skips only the failed frame.
            while (running && i < samples) {
                queueAudioSamples(videoSource);
                i += 1;
                doneFrames++;
                reportProgress();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    @Override
    public void writeOriginalFrames() {
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        int frames = videoPart.getFrameLength();
        int i = 0;
        // frameTime accumulates as a double and timestamp is truncated from it each frame, so a
        // fractional wait such as 33.3 gives offsets 33, 66, 99, 133 rather than adding 33 each
        // time.
        double frameTime = timestamp;
        while (running && i < frames) {

            try {
                videoSource.feedVideoData(yuvPlanes);
                ByteBuffer yPlane = ByteBuffer.wrap(yuvPlanes[0]);
                ByteBuffer uPlane = ByteBuffer.wrap(yuvPlanes[1]);
                ByteBuffer vPlane = ByteBuffer.wrap(yuvPlanes[2]);
                // Rotation is reset before every upload. The rendered image is drawn at the origin
                // of a new outWidth by outHeight bitmap, so anything beyond that size is cut off
                // and uncovered pixels stay transparent.
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(yPlane, uPlane, vPlane, this.stride, this.frameWidth, this.frameHeight);
                Bitmap image = renderFilterToBitmap(yuvFilter, alignedWidth, alignedHeight);
                Bitmap bmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // As in writeReverseFrames, a failed render still queues a blank frame.
                if (image != null) {
                    canvas.drawBitmap(image, 0, 0, null);
                }
                VideoEncoder2.RecordMessage msg = new VideoEncoder2.RecordMessage();
                msg.type = 1;
                msg.bitmap = bmp;
                // The message carries the time before the increment, so the first frame is stamped
                // with the starting timestamp.
                msg.timestamp = timestamp;
                frameTime += videoPart.getFrameWaitTime();
                timestamp = (long) frameTime;
                i += 1;
                doneFrames++;



                try {
                    frameQueue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reportProgress();
            } catch (Exception e) {
                // A failed frame still advances i, so it is skipped without a message or progress
                // update and the loop cannot stall on it.
                e.printStackTrace();
                i += 1;
            }

        }

    }


    @Override
    protected void setupEncoder() {
        this.yuvPlanes = new byte[3][];
        // The Y plane is stride times frameHeight bytes, and U and V are a quarter of that each,
        // as in 4:2:0 sampling; e.g. stride 720 and height 480 give 345600 and 86400 bytes.
        this.yuvPlanes[0] = new byte[this.stride * this.frameHeight];
        this.yuvPlanes[1] = new byte[Math.round(this.yuvPlanes[0].length / 4.0F)];
        this.yuvPlanes[2] = new byte[Math.round(this.yuvPlanes[0].length / 4.0F)];

        // The decoder's audio buffer size is handed to the recorder, or -1 when the source is
        // silent.
        int audioFormat = this.videoSource.getAudioBufferSize();
        if (this.silent) {
            audioFormat = -1;
        }

        // Pixels per frame times the project frame rate, e.g. 1280 by 720 at 30 gives 27648000.
        int bitrate = this.frameWidth * this.frameHeight * this.session.getFrameRate();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 21 and above use SurfaceFrameRecorder and SDK 18 to 20 use MediaEncoder2; below 18
        // recorder stays null and the consumer returns on its first message.
        if (sdk >= 21) {
            recorder = new SurfaceFrameRecorder(outWidth, outHeight, Math.round(this.fps), audioFormat, bitrate);

        } else if (sdk >= 18) {
            recorder = new MediaEncoder2(outWidth, outHeight, Math.round(this.fps), audioFormat, bitrate);
        }


        yuvFilter = new GPUImageYUV420PFilter(GLES30.GL_TEXTURE5, GLES30.GL_TEXTURE6,  GLES30.GL_TEXTURE7, 5, 6, 7);
        // Started last, so recorder is already assigned when the thread first reads it.
        startConsumer();
    }

    @Override
    public void writeReverseAudio() {
        while (running) {
            // Each call prepares the next reversed audio chunk; a return of 0 ends the reverse
            // audio pass.
            int code = audioReverse();
            if (code == 0) {
                break;
            }
            // This loop exits only when a read returns null while the flag is -1; a flag of 3 or
            // -1 after a successful read just restarts the inner read loop on the same chunk.
            while (running) {
                boolean endLoop = false;

                while (running) {

                    byte[] buf = getOutAudioReverse(1024);


                    if (buf != null) {
                        VideoEncoder2.RecordMessage msg = new VideoEncoder2.RecordMessage();
                        msg.type = 2;
                        msg.data = buf;
                        msg.timestamp = elapsed;

                        try {
                            frameQueue.put(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        int bufferLength = getReadFifoSampleSize();
                        // The timestamp step is the sample count times 1e6 over the buffer size,
                        // e.g. 1024 over 44100 adds about 23219 to elapsed.
                        double temp = bufferLength * (1.0E6D / (double) this.videoSource.getAudioBufferSize());
                        this.elapsed = (long) ((double) this.elapsed + temp);
                        doneFrames++;
                        reportProgress();
                    } else {
                        if (getReadSampleFifoFlag() == -1) {
                            endLoop = true;
                            break;
                        }
                    }
                    int flag = getReadSampleFifoFlag();
                    if (flag == 3 || flag == -1) {
                        break;
                    }

                }
                if (endLoop) {
                    break;
                }
            }
        }

    }

    @Override
    public void writeReverseFrames() {
        // Same timing scheme as writeOriginalFrames, but frames come from the reverse buffer.
        // videoReverse returning 0 ends the run, and getOutReverseFrame returning 0 moves on to
        // the next chunk.
        double frameTime = timestamp;

        while (running) {

            int code = videoReverse();

            if (code == 0) {
                break;
            }
            while (running) {
                code = getOutReverseFrame(yuvPlanes);
                if (code == 0) {
                    break;
                }
                ByteBuffer yPlane = ByteBuffer.wrap(yuvPlanes[0]);
                ByteBuffer uPlane = ByteBuffer.wrap(yuvPlanes[1]);
                ByteBuffer vPlane = ByteBuffer.wrap(yuvPlanes[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                Log.i("MyData", " reverseVideo... ");
                yuvFilter.buildTextures(yPlane, uPlane, vPlane, this.stride, this.frameWidth, this.frameHeight);
                Bitmap image = renderFilterToBitmap(yuvFilter, alignedWidth, alignedHeight);
                Bitmap bmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                if (image != null){
                    canvas.drawBitmap(image, 0, 0, null);
                }
                VideoEncoder2.RecordMessage msg = new VideoEncoder2.RecordMessage();
                msg.type = 1;
                msg.bitmap = bmp;
                msg.timestamp = timestamp;
                frameTime += videoPart.getFrameWaitTime();
                timestamp = (long) frameTime;

                // Unlike writeOriginalFrames, progress is reported before the put, so it can count
                // a frame still waiting for the slot.
                doneFrames++;
                reportProgress();

                try {
                    frameQueue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Runs from the consumer on the end marker and from stop, and holds the same lock the consumer
     * takes around each encode. After stop, the output and temporary files are deleted. Otherwise
     * an output without a video track posts onError, and a readable one ends through
     * stopListenerDelayed. A second call finds recorder null and only repeats the outcome step.
     */
    public synchronized void computeOutputSize() {

        if (VideoProject.activityRef != null) {
            VideoProject.activityRef.logEvent("Share", "recorder thread 2", "finish");
        }

        if (Build.VERSION.SDK_INT >= 18 && recorder != null) {
            recorder.finish();
        }

        if (recorder != null)
            recorder = null;
        Log.i("MyData", " onRelease ");
        if (!running) {
            String outFile = session.getSaveVideoPath();
            File file = new File(outFile);
            if (file.exists()) {
                file.delete();
            }
            deleteTempFiles();
        } else if (listener != null && !VideoEncoderHelper.hasVideoTrack(session.getSaveVideoPath())) {
            // An encoder or muxer that wrote nothing readable is a failure, so the caller can try
            // another.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
        } else if (listener != null) {
            stopListenerDelayed();
        }
    }


    @Override
    public void stop() {
        // running is cleared first, so the loops are already ending and computeOutputSize takes
        // its delete branch.
        this.running = false;
        stopReleaseing();
        computeOutputSize();
    }


    /**
     * Queues buffers until a read returns null or the channel layout reads 3, 1 or -1 after a
     * read. Each buffer advances elapsed and the returned total by sample rate times 1e6 over
     * buffer size; e.g. rate 44100 and size 4096 add about 10766601 per buffer.
     */
    private long queueAudioSamples(AudioDecoder audio) throws InterruptedException {
        long ret = 0L;

        int format;
        do {


            byte[] buf = audio.readAudioData(1024);
            if (buf == null) {
                break;
            }
            VideoEncoder2.RecordMessage msg = new VideoEncoder2.RecordMessage();
            msg.type = 2;
            msg.data = buf;
            // The buffer is stamped with elapsed before it is advanced.
            msg.timestamp = this.elapsed;

            frameQueue.put(msg);



            double temp = audio.getAudioSampleRate() * (1000000.0D / (double) audio.getAudioBufferSize());

            this.elapsed = (long) ((double) this.elapsed + temp);
            ret = (long) ((double) ret + temp);

            format = audio.getAudioChannelLayout();
        } while (format != 3
                && format != 1
                && format != -1);

        return ret;
    }


}
