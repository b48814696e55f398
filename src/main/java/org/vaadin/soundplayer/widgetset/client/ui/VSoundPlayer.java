/*
 * Browser-side widget that renders an empty div and plays sounds through one shared SoundManager,
 * with a single fixed sound id. Each server update carries at most one command, and stop is
 * checked before pause, which is checked before play. A play request that arrives before the
 * manager has loaded is held until the onLoad callback runs it. The play, stop and finish
 * callbacks update the playing and paused flags and send both back to the server, which is how the
 * server learns the real player state.
 */
package org.vaadin.soundplayer.widgetset.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;

import org.miller.gwt.client.sound.Callback;
import org.miller.gwt.client.sound.SoundManager;

public class VSoundPlayer extends Widget implements Paintable {

    /**
     * Only one sound exists at a time, so play stops and destroys the old sound before a new one
     * is created under this id.
     */
    private static final String SOUND_ID = "Sound1";
    private SoundManager soundmgr;
    protected boolean playing;
    private String sound;
    private ApplicationConnection client;
    private String id;
    private boolean loaded = false;
    /**
     * Set when play arrives before the manager has loaded; the onLoad callback clears it and
     * starts the held sound.
     */
    private boolean playWaitingForLoad;
    private boolean paused;

    public VSoundPlayer() {
        setElement(DOM.createDiv());
        soundmgr = createSoundManager();
        debug("WIDGET CREATED");
    }

    private void debug(String string) {
        if (!ApplicationConnection.isDebugMode()) {
            return;
        }
        ApplicationConnection.getConsole().log(string);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        // When this returns true the update has been fully handled elsewhere, and no command is
        // read.
        if (client.updateComponent(this, uidl, true)) {
            return;
        }
        // Kept so the playback callbacks, which run later, can report state to the server.
        this.client = client;
        id = uidl.getId();

        // Only one command is handled per update: stop, then pause, then play.
        if (uidl.hasVariable("stop")) {
            if (uidl.getBooleanVariable("stop")) {
                if (soundmgr != null) {
                    stop();
                }
            }
        } else if (uidl.hasVariable("pause")) {
            if (uidl.getBooleanVariable("pause")) {
                if (soundmgr != null) {
                    pause();
                }
            }
        } else if (uidl.hasVariable("play")) {
            play(uidl.getStringVariable("play"));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private void notifyServer() {
        debug("NOTIFY SERVER: playing:" + playing + " paused:" + paused);
        // The first value is queued without sending; the immediate second call sends both in one
        // request.
        client.updateVariable(id, "playing", isPlaying(), false);
        client.updateVariable(id, "paused", isPaused(), true);
    }

    private boolean isPaused() {
        return paused;
    }

    private SoundManager createSoundManager() {

        debug("INIT SOUNDMANAGER");

        SoundManager sm = SoundManager.getInstance();
        sm.setDebugMode(ApplicationConnection.isDebugMode());

        // set some default options to be used every time sound objects are
        // created

        // we will load the sound so we don't have to wait when we want to play.
        sm.getDefaultOptions().autoLoad(true);
        // we will also play the sound automatically when the sound is ready to
        // play. this way we don't have to explicitly call play() on the sound.
        sm.getDefaultOptions().autoPlay(true);

        sm.onLoad(new Callback() {

            @Override
            public void execute() {
                debug("SOUNDMANAGER LOADED");
                loaded = true;
                // If play was called several times before loading, only the last sound is played,
                // because play overwrites the sound field.
                if (playWaitingForLoad) {
                    debug("DELAYED PLAY:" + sound);
                    playWaitingForLoad = false;
                    doPlay();
                }
            }
        });

        // set the relative URL to the soundmanager files
        sm.setSoundManagerURL(GWT.getModuleBaseURL() + "soundmanager2.swf");

        Callback playCb = new Callback() {

            @Override
            public void execute() {
                debug("ON PLAY: " + sound);
                playing = true;
                paused = false;
                notifyServer();
            }
        };

        Callback stopCb = new Callback() {

            @Override
            public void execute() {
                debug("ON STOP: " + sound);
                playing = false;
                paused = false;
                notifyServer();
            }
        };

        sm.getDefaultOptions().onPlay(playCb);
        sm.getDefaultOptions().onStop(stopCb);
        // The end of a sound is reported like a stop, so the server sees not playing and the play
        // button is enabled again.
        sm.getDefaultOptions().onFinish(stopCb);

        debug("SOUNDMANAGER INIT COMPLETE");

        return sm;
    }

    protected void play(String newSound) {
        // Resuming needs the same URL, a loaded manager and a paused sound, e.g. pause then play
        // of the same URL resumes, while a different URL stops the old sound and starts the new
        // one.
        if (loaded && paused && sound != null && sound.equals(newSound)) {
            debug("RESUME: " + sound);
            soundmgr.resume(SOUND_ID);
            paused = false;
            playing = true;
            notifyServer();
            return;
        }

        if (sound != null) {
            stop();
        }
        sound = newSound;
        // Before loading, the sound is only stored; the onLoad callback calls doPlay for it.
        if (!loaded) {
            playWaitingForLoad = true;
            debug("PLAY DELAYED: " + newSound);
        } else {
            doPlay();
        }
    }

    private void doPlay() {
        debug("PLAY: " + sound);
        soundmgr.createSound(SOUND_ID, sound);
        soundmgr.play(SOUND_ID);
    }

    private void pause() {
        // A pause before loading is dropped without notifying the server.
        if (!loaded) {
            return;
        }
        debug("PAUSE: " + sound);
        soundmgr.pause(SOUND_ID);
        paused = true;
        playing = false;
        notifyServer();
    }

    protected void stop() {
        // Stopping does not set the playing flags itself; reporting is left to the onStop callback
        // registered with the default options.
        if (!loaded) {
            return;
        }
        debug("STOP: " + sound);
        // TODO is it right to destroy on stop but not on pause?
        soundmgr.stop(SOUND_ID);
        // Destroying the sound frees the fixed id, so the next doPlay can create a new sound under
        // it.
        soundmgr.destroySound(SOUND_ID);
    }
}
