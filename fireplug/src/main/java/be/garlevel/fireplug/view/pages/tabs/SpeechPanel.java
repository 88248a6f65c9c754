/*
 * Lets the user pick a sound output device and play a test sound on it. The combo box lists every
 * mixer name from AudioSystem and is bound both ways to the soundCard property. That property is
 * seeded from SystemPreferenceStore and saves each later choice back, and testSoundDevice reads
 * the same property to pick the mixer for playback.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.services.SystemPreferenceStore;
import be.garlevel.fireplug.services.Translation;
import be.garlevel.fireplug.view.framework.Button;
import be.garlevel.fireplug.view.framework.Column;
import be.garlevel.fireplug.view.framework.NewValueListener;
import be.garlevel.fireplug.view.framework.Row;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class SpeechPanel extends ScrollPane {
	final private static Logger log = LoggerFactory.getLogger(SpeechPanel.class);

	/**
	 * Holds the chosen mixer name, or null when nothing has been stored or picked; both the combo
	 * box and the test go through it.
	 */
	private final StringProperty soundCard = new SimpleStringProperty();

	public SpeechPanel(SystemPreferenceStore preferenceStore) {
		super();

		this.setVbarPolicy(ScrollBarPolicy.NEVER);
		this.setHbarPolicy(ScrollBarPolicy.NEVER);
		this.setFitToWidth(true);
		Label label = new Label();
		label.textProperty().bind(Translation.getString("text.select.output.device"));
		this.setContent(Column.withChildren(
				Row.withChildren(
					label,
					getSounds()
				).withAlignment(Pos.CENTER_LEFT).withSpacing(10),
				Button.onClick(this::testSoundDevice).styleClass("button-raised").text("button.test.output.device")
		).withSpacing(20).withStyleClass("signage-settings"));

		// getSounds has already bound the combo box, so setting the stored name here shows it as
		// selected. The listener is added afterwards so this load is not saved again.
		Optional.ofNullable(preferenceStore.getSoundOutputDevice()).ifPresent(soundCard::setValue);
		soundCard.addListener(NewValueListener.of(preferenceStore::setSoundOutputDevice));
	}

	private void testSoundDevice(ActionEvent event) {
		try {
			//The audio stream parser needs mark/reset support, so wrap the stream when it lacks it.
			InputStream inputStream = new ClassPathResource("alarm.wav").getInputStream();

			if (!inputStream.markSupported()) {
				inputStream = new BufferedInputStream(inputStream);
			}

			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(inputStream);
			Clip clip;
			// Only the first mixer with an exactly equal name is used. A stored name that matches
			// no current mixer falls back to the default clip, as does having no name at all.
			if (soundCard.getValue() != null) {
					var mixer = Arrays.stream(AudioSystem.getMixerInfo())
							.filter(info -> info.getName().equals(soundCard.getValue()))
							.findFirst();

					if (mixer.isPresent()) {
						log.info("Using output device {} for testing", mixer.get().getName());
						clip = AudioSystem.getClip(mixer.get());
					} else {
						clip = AudioSystem.getClip();
					}
			} else {
				clip = AudioSystem.getClip();
			}
			// Closing the line once playback stops releases the clip, since nothing else keeps a
			// reference to it.
			clip.addLineListener(lineEvent -> {
				if (lineEvent.getType() == LineEvent.Type.STOP) {
					lineEvent.getLine().close();
				}
			});
			clip.open(audioInputStream);
			audioInputStream.close(); // the clip holds the sound
			clip.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Node getSounds() {
		final ComboBox<String> comboBox = new ComboBox<>();
			comboBox.promptTextProperty().bind(Translation.getString("text.select.output.device"));
			comboBox.valueProperty().bindBidirectional(soundCard);
			for (final Mixer.Info info : AudioSystem.getMixerInfo()) {

				log.info("Info: {} - {} - {} ", info, info.getDescription(), info.getVendor());
				comboBox.getItems().add(info.getName());
			}
			return comboBox;
	}
}
