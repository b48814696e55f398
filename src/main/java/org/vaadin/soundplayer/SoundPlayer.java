package org.vaadin.soundplayer;

import com.vaadin.Application;
import com.vaadin.terminal.ApplicationResource;
import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.vaadin.soundplayer.widgetset.client.ui.VSoundPlayer;

/**
 * Vaadin component for playing sounds in the browser. The component is
 * invisible.
 */
@ClientWidget(VSoundPlayer.class)
public class SoundPlayer extends AbstractComponent {

	/**
	 * One-shot commands for the client. Each stays set and is re-sent on every paint until the
	 * client reports the matching state.
	 */
	private String sound;
	private boolean stop;
	private boolean pause;
	private boolean play;

	private boolean playing = false;
	private List<StateChangeListener> listeners;
	private boolean paused;

	@Override
	public void changeVariables(Object source, Map variables) {
		super.changeVariables(source, variables);

		if (variables.containsKey("paused")) {
			paused = (Boolean) variables.get("paused");
			// The pause request is cleared only once the client confirms it is paused. Until then
			// every repaint sends it again. Clearing it repaints, so a command it masked is sent.
			if (pause && paused) {
				pause = false;
				requestRepaint();
			}
		}

		if (variables.containsKey("playing")) {
			playing = (Boolean) variables.get("playing");
			if (play && playing) {
				play = false;
			}
			// A stop counts as done when the client reports not playing. A still-set stop would
			// hide any later play request in paintContent, so clearing it repaints.
			if (stop && !playing) {
				stop = false;
				requestRepaint();
			}
			// Listeners fire only when "playing" arrives. "paused" is read first, so listeners see
			// both values from the same update.
			fireStateUpdatedEvent();
		}
	}

	private void fireStateUpdatedEvent() {
		if (listeners == null) {
			return;
		}
		for (StateChangeListener l : listeners) {
			l.playerStateUpdated(this);
		}

	}

	public void addListener(StateChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<StateChangeListener>();
		}
		// Null and duplicate listeners are ignored, so each listener is notified at most once per
		// update.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(StateChangeListener listener) {
		if (listeners == null || listener == null) {
			return;
		}
		listeners.remove(listener);
	}

	@Override
	public void paintContent(PaintTarget target) throws PaintException {
		super.paintContent(target);

		target.addVariable(this, "playing", playing);
		target.addVariable(this, "paused", paused);

		// At most one command per paint, in the order stop, pause, play. The client applies the
		// same order.
		if (stop) {
			target.addVariable(this, "stop", true);
		} else if (pause) {
			target.addVariable(this, "pause", true);
		} else if (play && sound != null) {
			target.addVariable(this, "play", sound);
		}

	}

	/**
	 * Starts playing an URL.
	 * 
	 * Note: any previously playing sound will be stopped.
	 * 
	 * {@link #play()} to play from the beginning, e.g if previously stopped.
	 * 
	 * @param soundUrl
	 */
	public void play(String soundUrl) {
		setSound(soundUrl);
		play();
	}

	/**
	 * Plays the sound from start or resumes playing if paused.
	 */
	public void play() {
		play = true;
		requestRepaint();
	}

	public void pause() {
		pause = true;
		requestRepaint();
	}

	/**
	 * Sets the sound (without initiating playback).
	 * 
	 * @param soundUrl
	 */
	public void setSound(String soundUrl) {
		sound = soundUrl;

	}

	public void stop() {
		stop = true;
		requestRepaint();
	}

	/**
	 * Tells the client (i.e browser) player state.
	 * 
	 * Note! state is updated asynchronously.
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Get the sound url user last set.
	 * 
	 * @return
	 */
	public String getSound() {
		return sound;
	}

	/**
	 * Does nothing if the component is not attached to an application. The URL is the application
	 * URL plus the resource's relative location, without its "app://" scheme.
	 */
	public void play(ApplicationResource resource) {
		Application app = getApplication();
		if (app == null) {
			return;
		}
		app.addResource(resource);
		play(app.getURL() + app.getRelativeLocation(resource).replaceFirst("^app://", ""));

	}

	public interface StateChangeListener {

		public void playerStateUpdated(SoundPlayer player);

	}

	/**
	 * Asks state of the pause.
	 * 
	 * Note! Client state is updated asynchronously.
	 * 
	 * @return
	 */
	public boolean isPaused() {
		return paused;
	}

}
