/*
 * Wraps one SharedPreferences file and the single editor opened for it at construction. putObject
 * and deleting only stage changes on that editor, and nothing reaches storage until commit.
 * Objects are written and read as JSON through one static Jackson mapper that every instance
 * shares, configured once when the class loads.
 */
package vn.ixvalia.core.util;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences that store objects as JSON text. getObject gives null when the key is absent
 * or its text can't be read as the class asked for.
 */
public class ComplexPreferences {
	private static final String DEFAULT_NAME = "complex_preferences";
	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		// When reading, unknown fields are skipped. When writing, classes with no properties
		// become empty objects. Fields of any visibility are used in both directions.
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		MAPPER.setVisibilityChecker(MAPPER.getVisibilityChecker().withFieldVisibility(Visibility.ANY));
	}

	private final SharedPreferences preferences;
	/**
	 * Each instance has its own editor, so changes staged on one instance are committed only by
	 * that instance's commit.
	 */
	private final SharedPreferences.Editor editor;

	private ComplexPreferences(Context context, String name, int mode) {
		// A null name selects DEFAULT_NAME.
		preferences = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, mode);
		editor = preferences.edit();
	}

	public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
		return new ComplexPreferences(context, name, mode);
	}

	public void putObject(String key, Object object) {
		try {
			editor.putString(key, MAPPER.writeValueAsString(object));
		} catch (Exception e) {
			// A write failure is rethrown unchecked, with the key in the message.
			throw new IllegalArgumentException("Can't store " + key, e);
		}
	}

	public <T> T getObject(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	public void deleting(String key) {
		editor.remove(key);
	}

	public void commit() {
		// commit writes synchronously before returning.
		editor.commit();
	}
}
