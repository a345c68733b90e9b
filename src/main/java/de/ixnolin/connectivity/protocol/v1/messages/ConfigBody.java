/*
 * Classifies config notification text into one of three kinds. A simple JSON path such as "$.a.b"
 * sets jsonPath, a JSON array sets jsonPatch, and any other valid JSON sets configJson. The raw
 * text is kept in configBody. The getters re-read that text as a JSON object on each call and
 * return one top-level field as JSON text, or null.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ConfigBody implements NotificationBody {

    private static final Logger log = LogManager.getLogger(ConfigBody.class);
    /**
     * Per-instance mapper, shared by isJSONValid and the three field getters.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private String configBody;
    private boolean jsonPath = false;
    private boolean jsonPatch = false;
    private boolean configJson = false;
    /**
     * Accepts "$", "$.a.b" and "$.a." with a trailing dot. Word characters only, so brackets or
     * quoted keys do not match.
     */
    private static final String SIMPLE_JSON_PATH_REGEX = "\\$(\\.\\w+)*(\\.)?";
    /**
     * (?s) lets ".*" span line breaks, so a pretty-printed array over many lines still counts as a
     * patch.
     */
    private static final String JSON_PATCH_REGEX = "(?s)\\[.*\\]";

    public static final String FIELD_NAME_CONFIG = "config";
    public static final String FIELD_NAME_DRIVER = "driver";
    public static final String FIELD_NAME_FIRMWARE_INFO = "firmwareInfo";

    /**
     * Parses right away, so text in none of the three forms makes construction throw
     * UnknownMessageException.
     */
    public ConfigBody(final String configBody) {
        parseBody(configBody);
    }

    @Override
    public NotificationBody parseBody(final String body) {
        // Check if jsonPath (regex: \$(\.\w+)*(\.)?)
        if (body.matches(SIMPLE_JSON_PATH_REGEX)) {
            configBody = body;
            jsonPath = true;
        }
        // Check if jsonPatch or json config
        else if (isJSONValid(body)) {

            // if starts with '[' and ends with ']' --> jsonPatch
            if (body.matches(JSON_PATCH_REGEX)) {
                jsonPatch = true;
            } else {
                configJson = true;
            }
            configBody = body;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    /**
     * Returns the "config" value as JSON text. For {"config":{"x":1}} the result is {"x":1}, and
     * for {"config":"a"} it is "\"a\"" with quotes. A JSON path, a patch array or text that is not
     * an object fails to map to ObjectNode and gives null, as does a missing field.
     */
    public String getConfigString() {
        try {
            // if the given configBody has a FIELD_NAME_CONFIG, return its content
            ObjectNode jsonNode = mapper.readValue(configBody, ObjectNode.class);

            if (!jsonNode.has(FIELD_NAME_CONFIG)) {
                return null;
            }

            return jsonNode.get(FIELD_NAME_CONFIG).toString();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same lookup as getConfigString but for the "driver" field. The value is re-read from
     * configBody on each call.
     */
    public String getDriverCodeString() {
        try {
            // if the given configBody has a FIELD_NAME_DRIVER, return its content
            ObjectNode jsonNode = mapper.readValue(configBody, ObjectNode.class);

            if (!jsonNode.has(FIELD_NAME_DRIVER)) {
                return null;
            }

            return jsonNode.get(FIELD_NAME_DRIVER).toString();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same lookup as getConfigString but for the "firmwareInfo" field. The value is re-read from
     * configBody on each call.
     */
    public String getFirmwareInfoString() {
        try {
            // if the given configBody has a FIELD_NAME_FIRMWARE_INFO, return its content
            ObjectNode jsonNode = mapper.readValue(configBody, ObjectNode.class);

            if (!jsonNode.has(FIELD_NAME_FIRMWARE_INFO)) {
                return null;
            }

            return jsonNode.get(FIELD_NAME_FIRMWARE_INFO).toString();

        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // The text exactly as it was received, or null if nothing was parsed.
        return configBody;
    }


    /**
     * Only checks that the mapper can read a tree; any JSON value, scalars included, passes.
     */
    public boolean isJSONValid(final String jsonInString) {
        try {
            mapper.readTree(jsonInString);

            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
