/*
 * Stand-in for the sound library that VSoundPlayer imports, which no registry serves here. It
 * plays sounds in the browser through HTML5 audio (GWT's Audio), with only the members that
 * VSoundPlayer calls.
 */
package org.miller.gwt.client.sound;

import com.google.gwt.event.dom.client.EndedEvent;
import com.google.gwt.event.dom.client.EndedHandler;
import com.google.gwt.media.client.Audio;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the page's sounds by id. Calls with an id that has no sound do nothing.
 */
public class SoundManager {

    private static SoundManager instance;

    private final Options defaultOptions = new Options();
    private final Map<String, Audio> sounds = new HashMap<String, Audio>();

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Does nothing: this stand-in writes no log.
     */
    public void setDebugMode(boolean debugMode) {
    }

    /**
     * The address of the library's Flash file. Does nothing: HTML5 audio loads nothing from it.
     */
    public void setSoundManagerURL(String url) {
    }

    /**
     * Runs the callback once sounds can be played: at once where the browser has HTML5 audio,
     * never where it has not.
     */
    public void onLoad(Callback callback) {
        if (Audio.isSupported()) {
            callback.execute();
        }
    }

    /**
     * The options that every sound follows.
     */
    public Options getDefaultOptions() {
        return defaultOptions;
    }

    public void createSound(String id, String url) {
        Audio audio = Audio.createIfSupported();
        audio.setPreload(defaultOptions.autoLoad ? "auto" : "none");
        audio.addEndedHandler(new EndedHandler() {

            @Override
            public void onEnded(EndedEvent event) {
                fire(defaultOptions.onFinish);
            }
        });
        // An audio element without controls shows nothing; it is attached so that its events
        // reach the handler.
        RootPanel.get().add(audio);
        audio.setSrc(url);
        sounds.put(id, audio);
        if (defaultOptions.autoPlay) {
            play(id);
        }
    }

    /**
     * Starts the sound unless it is already playing, and runs onPlay.
     */
    public void play(String id) {
        Audio audio = sounds.get(id);
        if (audio != null && audio.isPaused()) {
            audio.play();
            fire(defaultOptions.onPlay);
        }
    }

    public void pause(String id) {
        Audio audio = sounds.get(id);
        if (audio != null) {
            audio.pause();
        }
    }

    /**
     * Goes on from where the sound was paused. Runs no callback.
     */
    public void resume(String id) {
        Audio audio = sounds.get(id);
        if (audio != null && audio.isPaused()) {
            audio.play();
        }
    }

    /**
     * Halts the sound, playing or paused, puts it back to its start and runs onStop.
     */
    public void stop(String id) {
        Audio audio = sounds.get(id);
        if (audio != null) {
            audio.pause();
            audio.setCurrentTime(0);
            fire(defaultOptions.onStop);
        }
    }

    /**
     * Releases the sound, so that the id can be created again.
     */
    public void destroySound(String id) {
        Audio audio = sounds.remove(id);
        if (audio != null) {
            audio.pause();
            audio.removeFromParent();
        }
    }

    private static void fire(Callback callback) {
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * What a sound does by itself and which callbacks it runs.
     */
    public static class Options {

        private boolean autoLoad;
        private boolean autoPlay;
        private Callback onPlay;
        private Callback onStop;
        private Callback onFinish;

        public void autoLoad(boolean autoLoad) {
            this.autoLoad = autoLoad;
        }

        public void autoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public void onPlay(Callback callback) {
            onPlay = callback;
        }

        public void onStop(Callback callback) {
            onStop = callback;
        }

        public void onFinish(Callback callback) {
            onFinish = callback;
        }
    }
}
