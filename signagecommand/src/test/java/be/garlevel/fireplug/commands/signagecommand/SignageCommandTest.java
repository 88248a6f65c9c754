/*
 * Checks how SignageCommand is read from and written to JSON. The type property picks the subclass
 * when reading and is written back when writing, and an unknown type name is refused with
 * InvalidTypeIdException. One command of each type is read, its fields are compared, and the
 * commands are written out again through the same mapper.
 */
package be.garlevel.fireplug.commands.signagecommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import org.junit.jupiter.api.Test;

class SignageCommandTest {

    /**
     * The mapper has no custom setup, so the type mapping tested here is whatever the command
     * classes themselves declare.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void eachTypeReadsIntoItsClassAndWritesBackWithItsTypeName() throws Exception {
        SignageCommand speak = mapper.readValue("""
                {"type":"speakIncident","deviceId":"D-1","sendingContext":"ctx",
                 "speakDetails":{"text":"Fire in hall 2","speak":true,"playSound":true,"alarm":"siren"}}""",
                SignageCommand.class);
        SpeakIncidentCommand speakCommand = assertInstanceOf(SpeakIncidentCommand.class, speak);
        assertEquals("D-1", speakCommand.getDeviceId());
        assertEquals("ctx", speakCommand.getSendingContext());
        // The nested details are compared with equals, so SpeakDetails must compare by value, not
        // by identity.
        assertEquals(new SpeakDetails("Fire in hall 2", true, true, "siren"), speakCommand.getSpeakDetails());

        SignageCommand onDevice = mapper.readValue(
                "{\"type\":\"showIncidentOnDevice\",\"deviceId\":\"D-2\",\"incident\":{\"id\":7}}", SignageCommand.class);
        assertEquals("D-2", assertInstanceOf(ShowIncidentOnDeviceCommand.class, onDevice).getDeviceId());
        // The JSON carries no sendingContext, yet the command reports "incident", so this type
        // fills that value in itself.
        assertEquals("incident", onDevice.getSendingContext());

        SignageCommand show = mapper.readValue("{\"type\":\"showIncident\",\"incident\":{\"id\":8}}", SignageCommand.class);
        // The incident is kept as a JSON node, so its id is read with get and asInt rather than
        // through a typed field.
        assertEquals(8, assertInstanceOf(ShowIncidentCommand.class, show).getIncident().get("id").asInt());

        // The written string is parsed back into a tree, so the test checks both the type name and
        // the nested speakDetails path in the output.
        JsonNode written = mapper.readTree(mapper.writeValueAsString(speak));
        assertEquals("speakIncident", written.get("type").asText());
        assertEquals("Fire in hall 2", written.at("/speakDetails/text").asText());
        assertEquals("showIncidentOnDevice", mapper.readTree(mapper.writeValueAsString(onDevice)).get("type").asText());
        // Writing and reading back must give an equal command, so every field of
        // ShowIncidentCommand survives the round trip.
        assertEquals(show, mapper.readValue(mapper.writeValueAsString(show), SignageCommand.class));
    }

    @Test
    void anUnknownTypeIsRefused() {
        InvalidTypeIdException refused = assertThrows(InvalidTypeIdException.class,
                () -> mapper.readValue("{\"type\":\"dance\",\"deviceId\":\"D-1\"}", SignageCommand.class));
        // The exception message names the refused type id, here "dance".
        assertTrue(refused.getMessage().contains("dance"));
    }
}
