/*
 * Bound Android service that plays the bundled bgm.mp3 asset on loop as background music. onCreate
 * builds and prepares the MediaPlayer through initPlayer. Bound clients reach the same instance
 * through LocalBinder.getService and call playMusic, pauseMusic, restartMusic or releaseMusic. The
 * player field is the shared state: releaseMusic and onDestroy set it to null. After that only
 * playMusic rebuilds it, while pause and restart do nothing.
 */
package com.obtetro.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.obtetro.util.LogUtils;

/**
 * 背景音乐Service
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
    //binder为本地Service提供了一个类，可通过它来直接访问Service中的方法
    private IBinder binder;
    //声明MediaPlayer对象
    private MediaPlayer player;

    /**
     * The binder is created once, and every binding client gets the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            LogUtils.logError("cjy==service", "onBind");
            //允许调用者和Service绑定交互
            binder = new LocalBinder();
        }
        return binder;
    }

    //通过Binder实现调用者client与Service之间的通信
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logError("cjy==service", "onCreate");
        initPlayer();
    }

    //播放音乐的方法
    public void playMusic() {
        // When the player is null, as it is after releaseMusic, this branch only rebuilds it
        // through initPlayer and does not call start() itself.
        if (player != null) {
            if (!player.isPlaying()) {
                player.start();
            }
        } else {
            initPlayer();
        }
    }

    //用于初始化MediaPlaye
    public void initPlayer() {
        // Any failure in opening the asset, setting the source or preparing is only logged, which
        // can leave player non-null but unprepared.
        try {
            player = new MediaPlayer();
            //设置要播放的文件
            AssetFileDescriptor afd = getAssets().openFd("bgm.mp3");
            // An asset can sit inside the APK at an offset, so the descriptor's start offset and
            // length bound the data source. The descriptor can be closed once the source is set.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Lollipop and later take audio attributes; older versions use the legacy stream type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                player.setAudioAttributes(builder.build());
            } else {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            //获取当前音乐完毕事件，在一首歌曲播放完后，会触发OnComletionListener
            player.setOnCompletionListener(this);
            // With looping enabled, MediaPlayer does not report completion at the end of the
            // track, so onCompletion is not reached in normal playback.
            player.setLooping(true);
//            Construct　the　player　to　ready　to　Play
            player.prepare();
            player.setOnPreparedListener(mp -> onPrepared(mp));
        } catch (Exception e) {
            LogUtils.logError("cjy==", e.getMessage());
        }
    }

    private void onPrepared(MediaPlayer mp) {
        player.start();
    }

    public void pauseMusic() {
        LogUtils.logError("cjy==pauseMusic", "pauseMusic");
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            LogUtils.logError("cjy==pauseMusic", e.getMessage());
        }
    }

    public void restartMusic() {
        LogUtils.logError("cjy==restartMusic", "restartMusic");
        try {
            if (player != null) {
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        } catch (Exception e) {
            LogUtils.logError("cjy==restartMusic", e.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logError("cjy==service", "onDestroy");
        releaseMusic();
    }

    public void releaseMusic() {
        LogUtils.logError("cjy==releaseMusic", "releaseMusic");
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            LogUtils.logError("cjy==releaseMusic", e.getMessage());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }


}
