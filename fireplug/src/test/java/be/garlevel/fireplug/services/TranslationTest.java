/*
 * Checks the translation bundles against the keys the source code uses and checks that translated
 * texts follow a language switch. Keys are found by a regex over every Java file under
 * src/main/java, collected into a sorted set. The Dutch bundle must contain them all, and the
 * English and French bundles must hold exactly the same key set as the Dutch one.
 */
package be.garlevel.fireplug.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class TranslationTest {

	@Test
	void everyKeyTheCodeUsesIsTranslatedInDutchEnglishAndFrench() throws IOException {
		Set<String> used = new TreeSet<>();
		// Matches a quoted string that starts with one of six prefixes and a dot, followed by
		// lowercase letters, digits, dots or hyphens; "menu.exit" matches, while "Menu.Exit" or a
		// key without a known prefix does not.
		Pattern key = Pattern.compile("\"((?:title|text|button|menu|message|status)\\.[a-z0-9.\\-]+)\"");
		// The path is relative, so the test must run with the module folder as working directory.
		try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
			for (Path source : sources.filter(path -> path.toString().endsWith(".java")).toList()) {
				Matcher matcher = key.matcher(Files.readString(source));
				while (matcher.find()) {
					used.add(matcher.group(1));
				}
			}
		}
		// The Dutch bundle is the one without a language suffix.
		Set<String> dutch = bundle("translations.properties");
		assertTrue(dutch.containsAll(used), "missing in nl: " + difference(used, dutch));
		// Comparing the sets both ways catches missing keys and extra keys alike.
		assertEquals(dutch, bundle("translations_en.properties"));
		assertEquals(dutch, bundle("translations_fr.properties"));
	}

	@Test
	void textsFollowTheChosenLanguage() {
		// The value is fetched once, before any switch, so each get below proves it follows the
		// chosen language.
		var exit = Translation.getString("menu.exit");
		Translation.setLanguage("fr");
		assertEquals("Quitter", exit.get());
		Translation.setLanguage("en");
		assertEquals("Exit", exit.get());
		Translation.setLanguage("nl");
		// The language is left on "nl" when the test ends.
		assertEquals("Afsluiten", exit.get());
	}

	private static Set<String> bundle(String name) throws IOException {
		Properties properties = new Properties();
		// The leading slash makes the name absolute on the class path; a missing bundle gives a
		// null stream, and load then fails.
		try (InputStream in = TranslationTest.class.getResourceAsStream("/" + name)) {
			properties.load(in);
		}
		// Only the keys are kept, sorted, so two bundles compare equal when they define the same
		// keys.
		return new TreeSet<>(properties.stringPropertyNames());
	}

	/**
	 * Keys of all that are not in some, sorted, used only to name the missing keys in the failure
	 * message.
	 */
	private static Set<String> difference(Set<String> all, Set<String> some) {
		Set<String> missing = new TreeSet<>(all);
		missing.removeAll(some);
		return missing;
	}
}
