/*
 * Runs the sample application in-process with a mocked HTTP session, takes its widgets from the
 * main window and drives them as the browser would: it selects a list value, clicks buttons
 * through variable changes and feeds player state back through the helpers in SoundPlayerTest.
 * Each test checks the commands the player paints, then how the title label and the enabled flags
 * of the play, pause and stop buttons follow the state the client reports.
 */
package org.vaadin.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.vaadin.soundplayer.SoundPlayerTest.clientReports;
import static org.vaadin.soundplayer.SoundPlayerTest.paintedCommands;

import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;

import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Starts the sample as the servlet does and drives it the way the client does.
 */
public class SoundPlayerSampleApplicationTest {

	private static final String SONG_3 = "http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Zap%20Mama%20-%20Wadidyusay.mp3";

	private final SoundPlayerSampleApplication app = new SoundPlayerSampleApplication();
	private SoundPlayer player;
	private ListSelect songs;
	private Button play;
	private Button pause;
	private Button stop;
	private Label title;

	@Before
	public void start() throws Exception {
		app.start(new URL("http://localhost:8080/"), new Properties(),
				WebApplicationContext.getApplicationContext(mock(HttpSession.class)));
		// The casts expect the main window to hold, in order, the player, the song list, a
		// horizontal layout with play, pause and stop, then the title label; reordering the layout
		// makes every test fail with a ClassCastException.
		Iterator<Component> parts = app.getMainWindow().getComponentIterator();
		player = (SoundPlayer) parts.next();
		songs = (ListSelect) parts.next();
		Iterator<Component> buttons = ((HorizontalLayout) parts.next()).getComponentIterator();
		play = (Button) buttons.next();
		pause = (Button) buttons.next();
		stop = (Button) buttons.next();
		title = (Label) parts.next();
	}

	@Test
	public void introIsServedPlayedAndShownByItsFileName() throws Exception {
		String introUrl = player.getSound();
		assertEquals("[play " + introUrl + "]", paintedCommands(player));
		// The intro URL is the application URL plus a relative URI; stripping that prefix gives
		// the path that handleURI resolves, and a non-null stream shows the sound is actually
		// served.
		String relativeUri = introUrl.substring(app.getURL().toString().length());
		assertNotNull(app.handleURI(app.getURL(), relativeUri).getStream());

		// The title is only checked after the client reports playing true and paused false.
		clientReports(player, true, false);
		assertEquals("intro.mp3", title.getValue());
	}

	@Test
	public void selectedSongIsPlayedAndButtonsFollowItsState() throws Exception {
		songs.setValue(SONG_3);
		assertEquals("[play " + SONG_3 + "]", paintedCommands(player));

		clientReports(player, true, false);
		assertEquals("3. Zap Mama / Wadidyusay?", title.getValue());
		// Once playback is confirmed, play is disabled while pause and stop are enabled.
		assertEnabled(false, true, true);

		click(pause);
		assertEquals("[pause true]", paintedCommands(player));
		clientReports(player, false, true);
		assertEnabled(true, false, true);

		// Resuming after a pause paints a play command with the same URL again, not a separate
		// resume command.
		click(play);
		assertEquals("[play " + SONG_3 + "]", paintedCommands(player));
		clientReports(player, true, false);

		click(stop);
		assertEquals("[stop true]", paintedCommands(player));
		clientReports(player, false, false);
		assertEnabled(true, false, false);
	}

	/**
	 * Compares the enabled flags in the order play, pause, stop.
	 */
	private void assertEnabled(boolean playEnabled, boolean pauseEnabled, boolean stopEnabled) {
		assertEquals(playEnabled, play.isEnabled());
		assertEquals(pauseEnabled, pause.isEnabled());
		assertEquals(stopEnabled, stop.isEnabled());
	}

	private static void click(Button button) {
		// A click reaches the server as the variable "state" set to true, so passing that map to
		// changeVariables runs the click listeners as a client request would.
		button.changeVariables(button, Collections.<String, Object> singletonMap("state", true));
	}
}
