/*
 * Parses a JSON string into a TimeUtils value. The string is first read in the
 * "/Date(milliseconds...)" form, and otherwise parsed as a date-time text, throwing
 * JsonParseException when neither succeeds.
 */
package com.music.shared.services.deserialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeDeserializer implements JsonDeserializer<TimeUtils> {
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(DateTimeDeserializer.class);

    @Override
    public TimeUtils deserialize(final JsonElement jsonElement, final Type typeOF, final JsonDeserializationContext context) {
        // getAsString throws for elements that are not a single primitive value, such as objects
        // or arrays.
        final String dateEntry = jsonElement.getAsString();

        TimeUtils date = null;

        // find() searches anywhere in the string. For "/Date(1234567890000)/", group 1 is
        // "1234567890000", group 2 matches an empty string, and ".+" consumes ")/". The ".+"
        // requires at least one character after the digits.
        Matcher matcher = Pattern.compile("/Date\\(([-]?\\d+)([+,-]?\\d*).+").matcher(dateEntry);

        if (matcher.find() == true) {
            String milliAsString = matcher.group(1);
            String timezoneOffset = matcher.group(2);

            if (milliAsString != null) {
                // Long.valueOf throws NumberFormatException when the digits exceed the long range.
                date = new TimeUtils(Long.valueOf(milliAsString));
            }
        }

        if (date != null) {
            return date;
        }

        // Replaces every 'T', so a date and time joined by 'T' reach TimeUtils.parse separated by
        // a space instead.
        date = TimeUtils.parse(dateEntry.replace("T", " "));
        if (date == null)
            throw new JsonParseException("error on Date deserializer null datetime found");

        return date;
    }
}
