/*
 * Tests SoundPlayer's command handshake. Play, pause and stop queue commands. Only one queued
 * command is painted at a time, and it is painted again on every paint until a client state report
 * confirms it. The helpers paintedCommands and clientReports are package-level so that the sample
 * application test can reuse them. Other tests cover repaint requests, listener notification and
 * resources that cannot resolve.
 */
package org.vaadin.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;

import com.vaadin.terminal.ClassResource;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.terminal.Paintable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mockito.invocation.Invocation;

public class SoundPlayerTest {

	private final SoundPlayer player = new SoundPlayer();

	/**
	 * Paints the player and returns the commands it sends, such as "[play http://host/a.mp3]".
	 */
	static String paintedCommands(SoundPlayer player) throws Exception {
		// The mock records every call paintContent makes on it. Each call's second argument is
		// read as a name and its third as a value. The playing and paused entries are skipped so
		// only commands remain; for example, a pending stop yields "[stop true]".
		PaintTarget target = mock(PaintTarget.class);
		player.paintContent(target);
		List<String> commands = new ArrayList<String>();
		for (Invocation call : mockingDetails(target).getInvocations()) {
			String name = call.getArgument(1);
			if (!name.equals("playing") && !name.equals("paused")) {
				commands.add(name + " " + call.getArgument(2));
			}
		}
		return commands.toString();
	}

	static void clientReports(SoundPlayer player, boolean playing, boolean paused) {
		// Both flags go into one map so that they arrive as a single client update, as a browser
		// would send them.
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("paused", paused);
		variables.put("playing", playing);
		player.changeVariables(player, variables);
	}

	@Test
	public void commandsAreSentStopPausePlayAndRepeatedUntilTheClientConfirms() throws Exception {
		player.play("http://host/a.mp3");
		player.pause();
		player.stop();

		// Play, pause and stop were called in that order, yet stop is sent first. It is sent again
		// on the next paint and is only replaced by pause once the client confirms a stopped
		// state. Pause is then replaced by play once the client confirms a paused state.
		assertEquals("[stop true]", paintedCommands(player));
		assertEquals("[stop true]", paintedCommands(player));
		clientReports(player, false, false);
		assertEquals("[pause true]", paintedCommands(player));
		clientReports(player, false, true);
		assertEquals("[play http://host/a.mp3]", paintedCommands(player));
		clientReports(player, true, false);
		// With play confirmed, nothing is pending.
		assertEquals("[]", paintedCommands(player));

		// Calling play without an argument sends the last sound again.
		player.play();
		assertEquals("[play http://host/a.mp3]", paintedCommands(player));
	}

	@Test
	public void aConfirmedStopOrPauseRepaintsSoTheCommandItMaskedIsSent() {
		// A one-element array so that the anonymous listener can increment the count.
		final int[] repaints = { 0 };
		player.addListener(new Paintable.RepaintRequestListener() {

			@Override
			public void repaintRequested(Paintable.RepaintRequestEvent event) {
				repaints[0]++;
			}
		});
		player.stop();
		player.pause();
		player.play("http://host/a.mp3");
		// Re-arms repaint notification as a paint would; otherwise later repaint requests would
		// not reach the listener.
		player.requestRepaintRequests(); // as after a paint
		clientReports(player, false, false);
		player.requestRepaintRequests();
		clientReports(player, false, true);
		// Three repaints: one for the queued commands, one after the confirmed stop unmasks pause,
		// and one after the confirmed pause unmasks play.
		assertEquals(3, repaints[0]);
	}

	@Test
	public void playWithoutSoundSendsNothing() throws Exception {
		player.play();
		assertEquals("[]", paintedCommands(player));
	}

	@Test
	public void listenersAreNotifiedOncePerPlayingUpdate() {
		final List<String> seen = new ArrayList<String>();
		SoundPlayer.StateChangeListener listener = new SoundPlayer.StateChangeListener() {

			@Override
			public void playerStateUpdated(SoundPlayer p) {
				seen.add(p.isPlaying() + "/" + p.isPaused());
			}
		};
		// The same listener is added twice, and a null listener is added too; the single entry
		// expected below shows the duplicate notifies once and the null is ignored.
		player.addListener(listener);
		player.addListener(listener);
		player.addListener((SoundPlayer.StateChangeListener) null);

		clientReports(player, false, true);
		assertTrue(player.isPaused());
		assertFalse(player.isPlaying());
		assertEquals("[false/true]", seen.toString());

		// An update that carries paused without playing notifies no listener.
		Map<String, Object> pausedOnly = new HashMap<String, Object>();
		pausedOnly.put("paused", false);
		player.changeVariables(player, pausedOnly);
		assertEquals(1, seen.size());

		// After removal, reports still update the state but reach no listener.
		player.removeListener(listener);
		clientReports(player, true, false);
		assertEquals(1, seen.size());
		assertTrue(player.isPlaying());
	}

	@Test
	public void resourceIsNotPlayedWhenDetached() throws Exception {
		// The resource belongs to a new application that the player is not attached to, so it
		// resolves to no URL and nothing is painted.
		player.play(new ClassResource("intro.mp3", new SoundPlayerSampleApplication()));
		assertNull(player.getSound());
		assertEquals("[]", paintedCommands(player));
	}
}
