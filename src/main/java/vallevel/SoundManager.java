package vallevel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Manages the sounds for the game.
 *
 */
public class SoundManager implements PlayerListener
{

    private static SoundManager instance;
    private static int numRequest;
    public static final int HIGH_VOLUME = 100;
    public static final int MED_VOLUME = 60;
    public static final int LOW_VOLUME = 30;
    private static final byte TYPE_SOUND = 1;
    private static final byte TYPE_MUSIC = 2;
    private static final byte TYPE_NONE = 3;
    /**
     * A loop count of -1 makes a Player repeat indefinitely.
     */
    private static final int LOOP_CONSTANT = -1;

    private SoundManager()
    {
        instance = this;
    }

    /**
     * Cross index which takes request ints and converts them to a reference
     * to the resource
     */
    private static short[] crossindex;

    /**
     * Player for each audio resource
     */
    private static Player[] players;

    /**
     * The resource ids of the audio resources
     */
    private static int[] resIndexes;

    /**
     * Index into RES_TYPES giving the content type of each resource
     */
    private static short[] types;

    /**
     * Number of sound ids
     */
    private static short numSounds;

    /**
     * Mute sound flag.
     */
    private static boolean soundMuted = false;

    private static boolean musicMuted = false;

    private static int soundVolume = MED_VOLUME;

    private static int musicVolume = MED_VOLUME;

    private static int prevMusicVolume = -1;
    private static int prevSoundVolume = -1;
    private static byte[] typeRequest;
    private static boolean[] looped;
    private static int lastSoundIDRequest = -1;
    private static int lastPlayedSound = -1;
    private final static boolean DEBUG = false;
    private final static int CONFIG_VER = 3;

    /**
     * Indexed by the values in types, so this order must match the type codes in the configuration
     * file.
     */
    private static final String[] RES_TYPES =
            {
                "audio/x-wav",
                "audio/basic",
                "audio/mpeg",
                "audio/midi",
                "audio/x-tone-seq",
                "audio/amr",
                "audio/x-smaf",
                "audio/qcelp",
                "audio/x-pmd"
            };


    /**
     * Sets the flag indicating if sounds will be muted or not.  If this flag changes
     * state and the last requested audio is a sound, it is stopped when muting or
     * restarted when unmuting if it was looping.
     * <p>
     *
     * @param flag  This is the state of this flag if it needs to change.
     */
    public static void muteSound(boolean flag)
    {
        if (soundMuted != flag)
        {
            soundMuted = flag;

            mute(flag, TYPE_SOUND);
        }
    }

    public static boolean isSoundMuted()
    {
        return soundMuted;
    }

    public static void setSoundVolume(int volume)
    {
        soundVolume = volume;
    }

    public static int getSoundVolume()
    {
        return soundVolume;
    }

    /**
     * Plays a sound at the current sound volume unless sounds are muted.
     * <p>
     *
     * @param soundId  This the sound id.
     * @param repeating  This is sets whether the sound should loop or play
     * once.
     */
    public static void playSound(int soundId, boolean repeating)
    {
        play(soundId, repeating, soundMuted, TYPE_SOUND, false, soundVolume);
    }

    /**
     * Stops the sound with the given ID.
     *
     * @param soundId The ID of the sound to stop.
     */
    public static void stopSound(int soundId)
    {
        stop(soundId, true, false);

        lastPlayedSound = -1;
        lastSoundIDRequest = -1;
    }

    /**
     * Stops all sounds from playing.
     */
    public static void stopAllSounds()
    {
        // This loops over request ids, so ids that share a player stop the same player again.
        for (int i = 0; i < numSounds; i++)
        {
            stop(i, true, false);
        }

        lastPlayedSound = -1;
        lastSoundIDRequest = -1;
    }

    /**
     * Sets whether music should be muted or not.  If music was last played and is now muted
     * then the current music is stopped.  If music was last muted and is now unmuted then
     * looping music is restarted.  If mute music doesn't change state no music is changed.
     *
     * @param flag  This is whether music should be muted or not.
     */
    public static void muteMusic(boolean flag)
    {
        if (musicMuted != flag)
        {
            musicMuted = flag;

            mute(flag, TYPE_MUSIC);
        }
    }

    public static boolean isMusicMuted()
    {
        return musicMuted;
    }

    public static void setMusicVolume(int volume)
    {
        musicVolume = volume;
    }

    public static int getMusicVolume()
    {
        return musicVolume;
    }

    /**
     * Plays music at the current music volume unless music is muted.
     * <p>
     *
     * @param midiId  This is the id of the music.
     * @param repeating  This is whether the song should repeat or not.
     */
    public static void playMusic(int midiId, boolean repeating)
    {
        play(midiId, repeating, musicMuted, TYPE_MUSIC, false, musicVolume);
    }

    /**
     * This stops the last song played at this particular instance.
     */
    public static void stopMusic()
    {
        if (lastPlayedSound < 0)
        {
            return;
        }

        // Only music is stopped. A last played sound keeps playing, but both last ids are cleared
        // either way.
        if (typeRequest[lastPlayedSound] == TYPE_MUSIC)
        {
            stop(lastPlayedSound, true, false);
        }

        lastPlayedSound = -1;
        lastSoundIDRequest = -1;
    }

    /**
     * Returns whether the given id is the last requested one and its player
     * is looping or started.
     * <p>
     *
     * @param layerId  This is the id to query.
     * @return true if it is playing.
     */
    public synchronized static boolean isPlaying(int layerId)
    {
        if (layerId < 0)
        {
            return (false);
        }

        // layerId must be less than the number of request ids.
        int _id = getSoundId(layerId);

        // A looping request counts as playing whatever its player's state. Only the last requested
        // id can count as playing.
        return ((players[_id] != null) && (lastSoundIDRequest == layerId) &&
                (looped[layerId] || (players[_id].getState() == Player.STARTED)));
    }

    public synchronized static int getState(int layerId)
    {
        if (layerId < 0)
        {
            return (-1);
        }

        int _id = getSoundId(layerId);

        if (players[_id] == null)
        {
            return (-1);
        }

        return (players[_id].getState());
    }

    public synchronized static void prefetch(int id)
    {
        createPlayer(id);

        try
        {
            // If createPlayer failed, the slot is null and the resulting exception is ignored.
            players[getSoundId(id)].prefetch();
        }
        catch (Exception e)
        {
        }
    }

    public synchronized static void deallocate(int id)
    {
        int soundId = getSoundId(id);

        // Just an extra-special assurance that we won't mess up looping music and confuse
        // it with deallocated sounds if we have a thread problem.
        resetID(id);

        if (players[soundId] == null)
        {
            return;
        }

        try
        {
            players[soundId].removePlayerListener(instance);
            players[soundId].close();
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The slot is cleared even if closing failed, so the next play creates a new player.
            players[soundId] = null;
        }
    }

    public synchronized static int getPlayingSoundID()
    {
        if (isPlaying(lastPlayedSound))
        {
            return lastPlayedSound;
        }

        return -1;
    }

    static void loadData(DataInputStream dis) throws IOException
    {
        // The format is the number of request ids, then one short per id giving its player index,
        // then the number of audio resources, then for each a resource id and a type code indexing
        // RES_TYPES.
        numSounds = (short) dis.readUnsignedShort();

        crossindex = new short[numSounds];

        for (int i = 0; i < numSounds; crossindex[i++] = dis.readShort())
        {
        }

        int soundSize = dis.readUnsignedShort();

        resIndexes = new int[soundSize];

        types = new short[soundSize];

        for (int i = 0; i < soundSize; i++)
        {
            resIndexes[i] = dis.readUnsignedShort();

            types[i] = (short) dis.readUnsignedByte();
        }

        // players has one slot per audio resource, while typeRequest and looped have one per
        // request id. Several request ids can share one player.
        players = new Player[soundSize];
        typeRequest = new byte[numSounds];
        looped = new boolean[numSounds];

        // The constructor stores itself in instance, which is the listener added to every player.
        instance = new SoundManager();
    }

    /**
     * This prefetches the only sound if there is exactly one.
     */
    static void onStart()
    {
        // If we loaded one sound, create the one sound.
        if (players.length == 1)
        {
            // players.length counts audio resources. Request id 0 is prefetched, and it maps to
            // the only player.
            prefetch(0);
        }
    }

    /**
     * This closes and releases all players.
     */
    static void onDestroy()
    {
        for (int i = 0; i < numSounds; i++)
        {
            deallocate(i);
        }
    }

    /**
     * This closes and releases all players so they are created anew when
     * played again.
     */
    static void onPause(boolean resume)
    {
        // play creates the players again through prefetch, so nothing needs to be restored on
        // resume.
        for (int i = 0; i < numSounds; i++)
        {
            deallocate(i);
        }
    }

    /**
     * Nothing is implemented here.
     */
    static void onResume()
    {
    }

    /**
     * Stops the last played sound when it reaches its end and isn't looping.
     */
    public synchronized void playerUpdate(Player player, String event, Object data)
    {
        synchronized (SoundManager.class)
        {
            if (lastPlayedSound < 0)
            {
                return;
            }

            int soundId = getSoundId(lastPlayedSound);

            // "endOfMedia" is the value of PlayerListener.END_OF_MEDIA. Events from any player other
            // than the last played one are ignored.
            if ((player == players[soundId]) && event.equals("endOfMedia"))
            {
                if (!looped[lastPlayedSound])
                {
                    stop(lastPlayedSound, true, false);
                }
            }
        }
    }

    /**
     * playAsSound forces a restart even while the sound counts as playing. mute relies on this to
     * resume looping audio.
     */
    private static synchronized void play(int soundId, boolean repeating,
            boolean mute, byte type,
            boolean playAsSound, int volume)
    {
        // The sound is (re)started unless muted, unless it is already playing
        // with the same settings.
        if (!mute &&
                (playAsSound || !isPlaying(soundId) ||
                ((lastPlayedSound == soundId) &&
                ((looped[lastPlayedSound] != repeating) ||
                (typeRequest[lastPlayedSound] != type) ||
                ((type == TYPE_MUSIC) && (prevMusicVolume != volume)) ||
                ((type == TYPE_SOUND) && (prevSoundVolume != volume))))))
        {
            if (type == TYPE_MUSIC)
            {
                prevMusicVolume = volume;
            }
            else if (type == TYPE_SOUND)
            {
                prevSoundVolume = volume;
            }

            final boolean differentPlayer =
                    (getSoundId(lastPlayedSound) != getSoundId(soundId));

            // Stop the player before restarting it.
            stop(lastPlayedSound, true, differentPlayer);

            lastPlayedSound = soundId;

            // Creates the player again if it was released.
            prefetch(soundId);

            final int _id = getSoundId(soundId);
            final boolean _repeating = type == TYPE_MUSIC ? repeating : playAsSound ? repeating : repeating;

            try
            {
                // Only levels from 1 to 100 are applied. Zero or an out-of-range value leaves the
                // player's current level unchanged.
                if ((volume > 0) && (volume <= 100))
                {
                    VolumeControl vc =
                            (VolumeControl) players[_id].getControl("VolumeControl");

                    if (vc != null)
                    {
                        vc.setLevel(volume);
                    }
                }

                // If repeating, spin forever and ever, otherwise spin once.
                players[_id].setLoopCount(_repeating ? LOOP_CONSTANT : 1);
                players[_id].addPlayerListener(instance);
                players[_id].start();
            }
            catch (Exception e)
            {
            }
        }

        // These are recorded even when muted, so that unmuting can restart a looping request with
        // the right type.
        looped[soundId] = repeating;

        typeRequest[soundId] = type;

        lastSoundIDRequest = soundId;
    }

    /**
     * Stops the given sound.
     * <p>
     *
     * @param config  This is the id of the sound to stop.
     */
    private static void stop(int config)
    {
        stop(config, true, true);
    }

    private static synchronized void stop(int id, boolean loopedTrack, boolean finalizing)
    {
        if (id < 0)
        {
            return;
        }

        // Clearing the last request stops mute from restarting this sound later. mute passes false
        // here so the request survives until it unmutes.
        if (loopedTrack)
        {
            resetID(id);
        }

        int soundId = getSoundId(id);

        try
        {
            if (players[soundId] != null)
            {
                try
                {
                    players[soundId].removePlayerListener(instance);
                    players[soundId].stop();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private static void mute(boolean mute, byte type)
    {
        // Only the last requested audio of this type is affected.
        if ((lastSoundIDRequest >= 0) && (type == typeRequest[lastSoundIDRequest]))
        {
            // Stop it when muting, restart it when unmuting if it was looping.
            if (mute)
            {
                // loopedTrack is false, so lastSoundIDRequest is kept and unmuting can restart the
                // sound.
                stop(lastSoundIDRequest, false, false);
            }
            else
            {
                if (looped[lastSoundIDRequest])
                {
                    // playAsSound is true, so the restart happens even though isPlaying may still
                    // report the looping request as playing.
                    play(lastSoundIDRequest, true, false, type, true,
                            (type == TYPE_MUSIC) ? musicVolume :
                            (type == TYPE_SOUND) ? soundVolume : 0);
                }
            }
        }
    }

    /**
     * Creates and realizes the player for the given sound if it doesn't
     * exist yet.
     * <p>
     *
     * @param soundId  This is the id of the sound.
     */
    private static final void createPlayer(int soundId)
    {
        int _id = getSoundId(soundId);

        if (players[_id] != null)
        {
            return;
        }

        try
        {
            // If the resource can't be loaded, getResource returns null and the stream constructor
            // throws. The slot stays null and later playback of this sound does nothing.
            players[_id] = Manager.createPlayer(
                    new ByteArrayInputStream(
                    ResourceManager.getResource(resIndexes[_id])),
                    RES_TYPES[types[_id]]);

            players[_id].realize();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Clears the last request if the given sound was the last one played.
     *
     * @param soundId  This is the id of the sound.
     */
    private static final void resetID(int soundId)
    {
        // Only lastSoundIDRequest is cleared; lastPlayedSound keeps its value.
        if (lastPlayedSound == soundId)
        {
            lastSoundIDRequest = -1;
        }
    }

    /**
     * Translates a requested sound id into the index of its player.
     * <p>
     *
     * @param soundId  This is the requested id.
     */
    private static final int getSoundId(int soundId)
    {
        if (soundId < 0)
        {
            return -1;
        }

        return (crossindex[soundId]);
    }

    static void onUpdate()
    {
    }
}
