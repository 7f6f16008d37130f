/*
 * Plays notification sounds from a fixed set of raw resources and, when the settings allow it,
 * vibrates the device for order, alert, SOS, distributed-call, startup, shutdown and error events.
 * Each event method queues one or more sound keys through playSounds, and most also vibrate for a
 * fixed time or pattern. Queued keys play one after another: the completion listener releases the
 * finished MediaPlayer and creates one for the next key. The optional OnSoundCompleteListener is
 * called when the queue runs dry or when a playback error clears it. Volume comes from the current
 * settings.
 */
package org.quavilia.taxi42.mobile.driver;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoundNotificator
{
    private static final String SOUND_ORDER = "ORDER";
    private static final String SOUND_ORDER_RESERVED = "ORDER_RESERVED";
    private static final String SOUND_ALERT = "ALERT";
    private static final String SOUND_PRIZE = "PRIZE";
    private static final String SOUND_WINNER = "WINNER";
    private static final String SOUND_SOS = "SOS";
    private static final String SOUND_DC = "DC";
    private static final String SOUND_DC_FOR = "DC_FOR";
    private static final String SOUND_MISCALL = "MISCALL";
    private static final String SOUND_STARTUP = "STARTUP";
    private static final String SOUND_SHUTDOWN = "SHUTDOWN";
    private static final String SOUND_PAGER = "PAGER";
    private static final String SOUND_HURRIED = "HURRIED";
    private static final String SOUND_PUSH = "PUSH";
    private static final String SOUND_ERROR = "ERROR";

    /**
     * Maps each sound key to its raw resource id. playSounds silently drops any key that is not in
     * this map, so a new sound needs both a constant and an entry here.
     */
    private static final Map<String, Integer> SOUND_MAPPINGS = new LinkedHashMap<String, Integer>();

    static
    {
        SOUND_MAPPINGS.put(SOUND_ORDER, R.raw.your_order);
        SOUND_MAPPINGS.put(SOUND_ORDER_RESERVED, R.raw.your_order_reserved);
        SOUND_MAPPINGS.put(SOUND_ALERT, R.raw.alert);
        SOUND_MAPPINGS.put(SOUND_PRIZE, R.raw.prize);
        SOUND_MAPPINGS.put(SOUND_WINNER, R.raw.winner);
        SOUND_MAPPINGS.put(SOUND_SOS, R.raw.sos);
        SOUND_MAPPINGS.put(SOUND_DC, R.raw.dc);
        SOUND_MAPPINGS.put(SOUND_DC_FOR, R.raw.dc_for);
        SOUND_MAPPINGS.put(SOUND_MISCALL, R.raw.nedozvon);
        SOUND_MAPPINGS.put(SOUND_STARTUP, R.raw.startup);
        SOUND_MAPPINGS.put(SOUND_SHUTDOWN, R.raw.shutdown);
        SOUND_MAPPINGS.put(SOUND_PAGER, R.raw.pager);
        SOUND_MAPPINGS.put(SOUND_HURRIED, R.raw.potoropili);
        SOUND_MAPPINGS.put(SOUND_PUSH, R.raw.push);
        SOUND_MAPPINGS.put(SOUND_ERROR, R.raw.noconn);
    }

    /**
     * Player for the sound at the head of the queue. It is set back to null when a chain finishes
     * or fails.
     */
    private MediaPlayer mediaPlayer;

    private Context context;
    /**
     * Queue of keys still to play, with the currently playing one at the head. A non-empty queue
     * means a chain is running.
     */
    private List<String> sounds = new ArrayList<String>();

    /**
     * Called when playback ends. The error path also clears this field after calling it, so after
     * an error the listener must be set again.
     */
    private OnSoundCompleteListener soundCompleteListener;

    private SettingsManager settingsManager;

    void playPushNotification()
    {
        playSounds(SOUND_PUSH);
        vibrate(1000);
    }

    void playSosNotification()
    {
        playSounds(SOUND_SOS);
        // Android vibration pattern of alternating wait and vibrate durations in milliseconds,
        // starting with a zero wait. It is played once.
        long[] pattern = new long[]{0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000 };
        vibrate(pattern);
    }

    void playCommonAlertNotification()
    {
        playSounds(SOUND_ALERT);
        vibrate(2000);
    }

    void playTextChangedNotification()
    {
        playSounds(SOUND_PAGER);
        vibrate(1000);
    }

    void playClientNotAvailableNotification()
    {
        playSounds(SOUND_MISCALL);
        vibrate(2000);
    }

    void playClientHurriedNotification()
    {
        playSounds(SOUND_HURRIED);
        vibrate(2000);
    }

    public void setSoundCompleteListener(OnSoundCompleteListener soundCompleteListener)
    {
        this.soundCompleteListener = soundCompleteListener;
    }

    static public interface OnSoundCompleteListener
    {
        void soundPlayed();
    }

    SoundNotificator(Context context, SettingsManager settingsManager)
    {
        this.context = context;
        this.settingsManager = settingsManager;
    }

    /**
     * Appends known keys to the queue and starts playback only when the queue was empty before the
     * call. For example, playNewOrderNotification(true) while idle queues ALERT then
     * ORDER_RESERVED, starts ALERT, and the completion listener then plays ORDER_RESERVED. The
     * same call during a running chain only appends both keys, and they play after the current
     * ones.
     */
    private void playSounds(String... soundNames)
    {
        if (soundNames == null || soundNames.length == 0)
        {
            return;
        }

        // Captured before appending. If a chain is already running, its completion listener will
        // reach the new keys, so starting a second player here would play two sounds at once.
        boolean alreadyPlaying = !sounds.isEmpty();
        for (String name : soundNames)
        {
            if (SOUND_MAPPINGS.containsKey(name))
            {
                sounds.add(name);
            }
        }

        if (sounds == null || sounds.isEmpty())
        {
            return;
        }

        if (alreadyPlaying)
        {
            return;
        }

        // Settings are read once per chain, so every sound in the chain uses the volume that was
        // current when the chain started.
        final Settings settings = settingsManager.getSettings();
        // On a playback error the whole queue is dropped, not just the failing sound, and the
        // listener is notified. Returning true tells MediaPlayer the error is handled, so the
        // completion callback is not called for it.
        final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log42.e(String.format("Ошибка воспроизведения звука. What: %d, extra: %d", what, extra));
                sounds.clear();
                mediaPlayer.reset();
                mediaPlayer.release();
                if (soundCompleteListener != null)
                {
                    soundCompleteListener.soundPlayed();
                    soundCompleteListener = null;
                }
                mediaPlayer = null;
                return true;
            }
        };

        final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Drops the sound that just finished. The guard keeps remove(0) from throwing on
                // an empty queue.
                if (!sounds.isEmpty())
                {
                    sounds.remove(0);
                }

                mediaPlayer.reset();
                mediaPlayer.release();

                if (sounds.isEmpty())
                {
                    if (soundCompleteListener != null)
                    {
                        soundCompleteListener.soundPlayed();
                    }
                    mediaPlayer = null;
                }
                else
                {
                    // Each sound gets a fresh player that reuses this listener and the shared
                    // error listener, so the chain continues until the queue is empty.
                    mediaPlayer = MediaPlayer.create(context, SOUND_MAPPINGS.get(sounds.get(0)));
                    mediaPlayer.setVolume(settings.getSoundVolume(), settings.getSoundVolume());
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(errorListener);
                    mediaPlayer.start();
                }
            }
        };

        // Starts the first queued sound; every later one is started from the completion listener.
        mediaPlayer = MediaPlayer.create(context, SOUND_MAPPINGS.get(sounds.get(0)));
        mediaPlayer.setVolume(settings.getSoundVolume(), settings.getSoundVolume());
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.start();
    }

    public void playNewOrderNotification(boolean reserved)
    {
        playSounds(SOUND_ALERT, reserved ? SOUND_ORDER_RESERVED : SOUND_ORDER);
        vibrate(2000);
    }

    public void playStartupNotification()
    {
        playSounds(SOUND_STARTUP);
    }

    public void playShutdownNotification()
    {
        playSounds(SOUND_SHUTDOWN);
    }

    public void playDcNotification()
    {
        // Vibration is requested before the sound here; the vibrator runs asynchronously, so both
        // happen together.
        vibrate(200);
        playSounds(SOUND_DC);
    }

    public void playDcForNotification()
    {
        vibrate(200);
        playSounds(SOUND_DC_FOR);
    }

    public void playErrorNotification()
    {
        playSounds(SOUND_ERROR);
        vibrate(1000);
    }

    /**
     * Vibrates once for the given number of milliseconds. It does nothing when vibration is off in
     * the settings or the vibrator service is unavailable.
     */
    private void vibrate(long time)
    {
        if(!settingsManager.getSettings().isVibrationEnabled())
        {
            return;
        }

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator == null)
        {
            return;
        }

        vibrator.vibrate(time);
    }

    private void vibrate(long[] pattern)
    {
        if(!settingsManager.getSettings().isVibrationEnabled())
        {
            return;
        }

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator == null)
        {
            return;
        }

        // A repeat index of -1 plays the pattern once instead of looping it.
        vibrator.vibrate(pattern, -1);
    }
}
