/*
 * Produces an H.264 (AVC) MP4 file: the EncodeCallback draws each frame onto a MediaCodec input
 * Surface, and the encoder's output goes to a MediaMuxer. encode runs synchronously on the calling
 * thread, checking its arguments, then configuring and starting the codec. It then loops, drawing
 * one frame and draining at most one output buffer per pass, until the target number of samples is
 * written. The muxer track is added and started only when the codec reports its output format.
 * Per-run state lives in fields that encode resets at the start, and the codec, surface and muxer
 * are released on both the success and failure paths.
 */
package com.obtetro.encoder;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 视频压缩
 */
public class VideoEncoder {

    /**
     * Set from the constructor argument; it sets KEY_FRAME_RATE, the frame total and
     * frameDurationUs.
     */
    private int frameRate = 32; // frames per second
    /**
     * Passed to the encoder as KEY_BIT_RATE, in bits per second.
     */
    private int bitRate = 2500000; // 2.5Mbps
    /**
     * Seconds between key frames, passed as KEY_I_FRAME_INTERVAL; 1 asks for one key frame each
     * second.
     */
    private int iFrameInterval = 1; // i-frame per second
    private EncodeCallback callback;
    private MediaMuxer muxer;
    private MediaCodec codec;
    /**
     * Counts samples written to the muxer, not frames drawn; the loop ends when it reaches the
     * frame total.
     */
    private int frameCount;
    /** frame duration in microseconds */
    private long frameDurationUs ; //计算出的frameDurationUs
    private boolean muxerStarted;
    private boolean encoderStarted;
    /**
     * Presentation time of the last written sample, advanced by frameDurationUs per sample.
     */
    private long frameTimeUs;
    /**
     * Loop exit flag, set once the frame total is reached; exceptions leave the loop through the
     * catch instead.
     */
    private boolean finished;
    private int mode;


    public VideoEncoder(EncodeCallback callback, int mode, int frameRate) {
        this.callback = callback;
        frameCount = 0;
        this.frameRate = frameRate;
        // Integer division: at 32 fps this is 31250 microseconds and at 30 fps 33333, dropping the
        // fraction; a frameRate of 0 throws ArithmeticException here.
        this.frameDurationUs = 1000000 / frameRate;
        this.mode = mode;
    }

    /**
     * 开始
     * @param seconds
     * @param videoWidth
     * @param videoHeight
     * @param videoPath
     */
    public void encode(float seconds,int videoWidth,int videoHeight,String videoPath) {
        // Each check reports through onError and returns before any codec or file is created; zero
        // values pass these checks.
        if(seconds<0){
            callback.onError("Invalid video duration,should greater than 0");
            return;
        }
        if(videoWidth<0){
            callback.onError("Invalid video width,should greater than 0");
            return;
        }
        if(videoHeight<0){
            callback.onError("Invalid video height,should greater than 0");
            return;
        }
        if(videoPath==null||videoPath.equals("")){
            callback.onError("Invalid video saved path,should not be null");
            return;
        }
        //总帧数
        int totalFrames = (int) (seconds * frameRate);

        // Reset so a second encode on the same instance starts from zero rather than the last
        // run's counters and flags.
        muxer = null;
        codec = null;
        Surface inputSurface = null;
        muxerStarted = false;
        encoderStarted = false;
        finished = false;
        frameCount = 0;
        frameTimeUs = 0;

        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
            // Creating the muxer opens the file at videoPath for MP4 output.
            muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

            // A configure failure is logged and rethrown, so the outer catch reports its cause.
            try{
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (Exception e){
                Log.e("save_video",e.getMessage());
                throw e;
            }
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            inputSurface = codec.createInputSurface();
            codec.start();
            encoderStarted = true;

            int trackIndex = -1;
            // Index-based output buffers, refreshed below when the codec reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while(!finished){
                //绘画帧图
                Canvas canvas = inputSurface.lockCanvas(new Rect(0,0,videoWidth,videoHeight));
                callback.onDraw(canvas);
                inputSurface.unlockCanvasAndPost(canvas);

                // Waits up to 20000 microseconds (20 ms) for one encoded buffer; statuses below 0
                // are signals rather than buffer indices.
                int encoderStatus = codec.dequeueOutputBuffer(info,20000);
                if(encoderStatus==MediaCodec.INFO_TRY_AGAIN_LATER){
                    Log.d("save_video","no output from encoder available");
                }else if(encoderStatus==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
                    encoderOutputBuffers = codec.getOutputBuffers();
                    Log.d("save_video","encoder output buffers changed");
                }else if(encoderStatus==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    // The track is added and the muxer started here only once; a second format
                    // change throws through fail.
                    if(muxerStarted){
                        fail("format changed twice");
                    }
                    MediaFormat newFormat = codec.getOutputFormat();
                    trackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                }else if(encoderStatus<0){
                    fail("unexpected result from encoder.dequeueOutputBuffer: "+encoderStatus);
                }else{
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        fail("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Codec config data is already carried by the format given to addTrack, so
                    // zeroing size skips writing and counting it.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("save_video","ignoring BUFFER_FLAG_CODEC_CONFIG");
                        info.size = 0;
                    }
                    if (info.size != 0) {
                        if (!muxerStarted) {
                            fail("media muxer hasn't started");
                        }
                        // Timestamps are computed here rather than taken from the codec: at 32 fps
                        // the first sample gets 31250, the second 62500.
                        frameTimeUs += frameDurationUs;
                        info.presentationTimeUs = frameTimeUs;
                        if (trackIndex == -1) {
                            fail("media video track not set yet");
                        }
                        muxer.writeSampleData(trackIndex, encodedData, info);
                        ++frameCount;
                        // Every mode stops after totalFrames written samples, or after the first
                        // when totalFrames is 0.
                        if(frameCount>=totalFrames){
                            Log.v("testing","nu "+totalFrames);
                            finished = true;
                        }

                    }
                    // Every dequeued buffer index, written or skipped, is handed back so the codec
                    // can reuse it.
                    codec.releaseOutputBuffer(encoderStatus, false);
                }
            }

            // The codec, muxer and input surface are stopped and released before completion.
            if (codec != null) {
                if (encoderStarted) codec.stop();
                codec.release();
            }
            if (muxer != null) {
                if (muxerStarted) muxer.stop();
                muxer.release();
            }
            // Released after the codec that created it.
            inputSurface.release();
            callback.onComplete();
        }catch (Exception e){
            // Logs the counters to show how far the run got before the exception, then reports the
            // exception message through onError.
            String error = e.toString();
            Log.e("save_video","Encoding exception: "+error);
            Log.e("save_video",frameCount+"");
            Log.e("save_video",totalFrames+"");
            Log.e("save_video",frameTimeUs+"");
            callback.onError(e.getMessage());
            e.printStackTrace();
            // On failure they are released too; the muxer last, as its release may throw.
            try {
                if (codec != null) codec.release();
                if (inputSurface != null) inputSurface.release();
                if (muxer != null) muxer.release();
            } catch (Exception releaseError) {
                Log.e("save_video", "release failed: " + releaseError);
            }
        }
    }

    /**
     * Throws so that any encoder inconsistency leaves the loop through the catch in encode, which
     * reports it and releases resources.
     */
    private static void fail(String message) {
        throw new RuntimeException(message);
    }


}
