/*
 * Builds one window holding a sound player, a song list, play/pause/stop buttons and a label for
 * the current title. Each list item's id is a sound URL and its caption is the display title, so
 * picking an item hands that URL straight to the player. The buttons only send commands; the label
 * and button states are driven by the player's state listener. That listener fires only when the
 * browser reports a state change, which happens after init has assigned every field the listener
 * reads. Startup ends by playing a bundled intro sound.
 */
package org.vaadin.soundplayer;

import com.vaadin.Application;
import com.vaadin.data.Property;
import com.vaadin.terminal.ClassResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample application for {@link SoundPlayer} component.
 */
public class SoundPlayerSampleApplication extends Application {

	// http://mirrors.creativecommons.org/ccmixter/
	private static final List<String[]> SONGS = new ArrayList<String[]>();
	static {
		// Each entry holds the display caption at index 0 and the sound URL at index 1; addSongs
		// uses the URL as the item id and the caption as its label.
		SONGS
				.add(new String[] {
						"1. Beastie Boys / Now Get Busy",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Beastie%20Boys%20-%20Now%20Get%20Busy.mp3" });
		SONGS
				.add(new String[] {
						"2. David Byrne / My Fair Lady",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/David%20Byrne%20-%20My%20Fair%20Lady.mp3" });
		SONGS
				.add(new String[] {
						"3. Zap Mama / Wadidyusay?",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Zap%20Mama%20-%20Wadidyusay.mp3" });
		SONGS
				.add(new String[] {
						"4. My Morning Jacket / One Big Holiday",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/My%20Morning%20Jacket%20-%20One%20Big%20Holiday.mp3" });
		SONGS
				.add(new String[] {
						"5. Spoon / Revenge!",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Spoon%20-%20Revenge!.mp3" });
		SONGS
				.add(new String[] {
						"6. Gilberto Gil / Oslodum",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Gilberto%20Gil%20-%20Oslodum.mp3" });
		SONGS
				.add(new String[] {
						"7. Dan the Automator / Relaxation Spa Treatment",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Dan%20The%20Automator%20-%20Relaxation%20Spa%20Treatment.mp3" });
		SONGS
				.add(new String[] {
						"8. Thievery Corporation / DC 3000",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Thievery%20Corporation%20-%20Dc%203000.mp3" });
		SONGS
				.add(new String[] {
						"9. Le Tigre / Fake French",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Le%20Tigre%20-%20Fake%20French.mp3" });
		SONGS
				.add(new String[] {
						"10. Paul Westerberg / Looking Up in Heaven",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Paul%20Westerberg%20-%20Looking%20Up%20In%20Heaven.mp3" });
		SONGS
				.add(new String[] {
						"11. Chuck D with Fine Arts Militia / No Meaning No",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Chuck%20D%20-%20No%20Meaning%20No%20(feat.%20Fine%20Arts%20Militia).mp3" });
		SONGS
				.add(new String[] {
						"12. The Rapture / Sister Saviour (Blackstrobe Remix)",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/The%20Rapture%20-%20Sister%20Saviour%20(Blackstrobe%20Remix).mp3" });
		SONGS
				.add(new String[] {
						"13. Cornelius / Wataridori 2",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Cornelius%20-%20Wataridori%202.mp3" });
		SONGS
				.add(new String[] {
						"14. Danger Mouse & Jemini / What U Sittin' On? (starring Cee Lo and Tha Alkaholiks)",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/DJ%20Danger%20Mouse%20-%20What%20U%20Sittin%27%20On%20(feat.%20Jemini,%20Cee%20Lo%20And%20Tha%20Alkaholiks).mp3" });
		SONGS
				.add(new String[] {
						"15. DJ Dolores / Oslodum 2004 (includes (cc) sample of 'Oslodum' by Gilberto Gil)",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/DJ%20Dolores%20-%20Oslodum%202004.mp3" });
		SONGS
				.add(new String[] {
						"16. Matmos / Action at a Distance",
						"http://mirrors.creativecommons.org/ccmixter/contrib/Wired/Matmos%20-%20Action%20At%20A%20Distance.mp3" });
	}

	private Button play;
	private SoundPlayer player;
	private Button stop;
	private Label title;
	private ListSelect songs;
	private Button pause;

	@Override
	public void init() {

		Window w = new Window("Soundplayer Sample");
		((VerticalLayout) w.getContent()).setSpacing(true);
		addWindow(w);

		player = new SoundPlayer();
		player.addListener(new SoundPlayer.StateChangeListener() {

			@Override
			public void playerStateUpdated(SoundPlayer player) {

				// The intro sound has no list item, so when nothing is selected the label falls
				// back to the URL's last path segment, e.g. "a/b/intro.mp3" gives "intro.mp3".
				if (player.getSound() != null && songs.getValue() == null) {
					title
							.setValue(player.getSound().substring(
									player.getSound().lastIndexOf('/') + 1));
				} else {
					// A selected item's id is the same URL the player holds, so its caption is
					// looked up by that URL.
					title.setValue(songs.getItemCaption(player.getSound()));
				}
				// Play is enabled only while not playing and pause only while playing; stop stays
				// enabled while paused, e.g. after a pause play and stop are enabled and pause is
				// disabled.
				play.setEnabled(!player.isPlaying());
				pause.setEnabled(player.isPlaying());
				stop.setEnabled(player.isPlaying() || player.isPaused());
			}
		});
		w.addComponent(player);

		songs = new ListSelect("The WIRED CD: Rip. Sample. Mash. Share.");
		w.addComponent(songs);
		// Null selection is disallowed, so once an item is chosen it cannot be deselected.
		// Immediate mode sends the change at once, so playback starts without waiting for another
		// request.
		songs.setNullSelectionAllowed(false);
		songs.setImmediate(true);
		songs.addListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// The value can still be null while nothing is selected; only a chosen URL is
				// played.
				if (songs.getValue() != null) {
					player.play((String) songs.getValue());
				}
			}
		});

		addSongs();

		HorizontalLayout btns = new HorizontalLayout();
		btns.setSpacing(true);
		w.addComponent(btns);

		play = new Button("play", new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Without a sound the player has nothing to play, so the click is ignored.
				if (player.getSound() != null) {
					player.play();
				}

			}
		});
		btns.addComponent(play);

		pause = new Button("pause", new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				if (player.getSound() != null) {
					player.pause();
				}
			}
		});
		btns.addComponent(pause);

		stop = new Button("stop", new Button.ClickListener() {

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Stop needs no sound check; the player only records the request.
				player.stop();

			}
		});
		btns.addComponent(stop);

		// The text stays "n/a" until the first state report arrives from the browser.
		title = new Label("n/a");
		title.setCaption("Currently Playing:");
		w.addComponent(title);

		// Raw content mode makes the label render this string as HTML, so the link is clickable.
		Label info = new Label(
				"<p><i>Music by WIRED magazine.<br /> More info at <a "
						+ "href=\"http://creativecommons.org/wired/\">"
						+ "http://creativecommons.org/wired/</a></i></p>",
				Label.CONTENT_RAW);
		w.addComponent(info);

		// Plays a bundled intro sound
		ClassResource classResource = new ClassResource("intro.mp3", this);
		// This works only because the window was added to the application and the player to the
		// window above; a detached player has no application and would skip the call.
		player.play(classResource);

	}

	private void addSongs() {
		// Clearing first means a repeated call rebuilds the list instead of duplicating items.
		songs.removeAllItems();
		for (String[] song : SONGS) {
			songs.addItem(song[1]);
			songs.setItemCaption(song[1], song[0]);
		}

	}

}
