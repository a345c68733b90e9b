/*
 * Checks that ConfigBody classes its text as exactly one of JSON path, JSON Patch or full config
 * JSON, and refuses any other text. It also checks that ConfigBody pulls the config, driver and
 * firmwareInfo parts out of a full config built by MessageUtil.getFullConfigJson. A final test
 * covers the builder's own checks: it needs at least one part and valid JSON.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import org.junit.jupiter.api.Test;

class ConfigBodyTest {

    @Test
    void tellsPathPatchAndConfigApartAndRefusesOtherText() {
        // A plain dotted path starting with "$." counts as a path and as nothing else.
        ConfigBody path = new ConfigBody("$.pins.comment");
        assertTrue(path.isJsonPath());
        assertFalse(path.isJsonPatch() || path.isConfigJson());

        ConfigBody patch = new ConfigBody("[{\"op\":\"replace\",\"path\":\"/wifi/ssid\",\"value\":\"w\"}]");
        assertTrue(patch.isJsonPatch());
        assertFalse(patch.isJsonPath() || patch.isConfigJson());

        ConfigBody config = new ConfigBody("{\"config\":{}}");
        assertTrue(config.isConfigJson());
        assertFalse(config.isJsonPath() || config.isJsonPatch());

        // A path with an index bracket is refused just like broken JSON, so not every "$"
        // expression is accepted.
        assertThrows(UnknownMessageException.class, () -> new ConfigBody("$.pins[0]"));
        assertThrows(UnknownMessageException.class, () -> new ConfigBody("{broken"));
    }

    @Test
    void extractsTheFieldsOfAFullConfig() throws Exception {
        String full = MessageUtil.getFullConfigJson("{\"wifi\":{\"ssid\":\"w\"}}", "blink()", "{\"version\":\"1.2\"}");
        // Parts come out in the order config, driver, firmwareInfo; the driver text is wrapped as
        // a JSON string.
        assertEquals("{\"config\":{\"wifi\":{\"ssid\":\"w\"}},\"driver\":\"blink()\",\"firmwareInfo\":{\"version\":\"1.2\"}}", full);

        ConfigBody body = new ConfigBody(full);
        assertEquals("{\"wifi\":{\"ssid\":\"w\"}}", body.getConfigString());
        // The driver part is returned as JSON text, quotes included, not as the bare string.
        assertEquals("\"blink()\"", body.getDriverCodeString());
        assertEquals("{\"version\":\"1.2\"}", body.getFirmwareInfoString());

        // A null config and an empty firmware info are both left out, so only the driver remains
        // and the missing getters return null.
        ConfigBody partial = new ConfigBody(MessageUtil.getFullConfigJson(null, "d", ""));
        assertEquals("{\"driver\":\"d\"}", partial.toString());
        assertNull(partial.getConfigString());
        assertNull(partial.getFirmwareInfoString());
        assertNull(new ConfigBody("$.wifi").getConfigString());
    }

    @Test
    void fullConfigNeedsAPartAndValidJson() {
        // With no part at all the builder throws IllegalArgumentException; a malformed part throws
        // Jackson's JsonProcessingException instead.
        assertThrows(IllegalArgumentException.class, () -> MessageUtil.getFullConfigJson(null, null, null));
        assertThrows(com.fasterxml.jackson.core.JsonProcessingException.class,
                () -> MessageUtil.getFullConfigJson("{nope", null, null));
    }
}
