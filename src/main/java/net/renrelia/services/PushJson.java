/*
 * Converts between Java objects and JSON text with Jackson: toJson streams an object through a
 * generator into a string, and toObj maps a JSON string onto a given class, giving null on
 * failure.
 */
package net.renrelia.services;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

public final class PushJson {
	public static String toJson(Object obj) {
		MappingJsonFactory f = new MappingJsonFactory();
		StringWriter sw = new StringWriter();
		String s = "";
		try{
			JsonGenerator generator = f.createJsonGenerator(sw);
			generator.writeObject(obj);
			generator.close();
		} catch (Exception e) {
			// Any failure while writing yields the empty string, never partial output.
			return s;
		}
		s = sw.toString();
		return s;
	}

	public static Object toObj(String json, Class cls) {
		Object obj = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			obj = objectMapper.readValue(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
