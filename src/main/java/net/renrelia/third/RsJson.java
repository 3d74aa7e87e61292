/*
 * Converts between objects and JSON text with Jackson 1.x. toJson writes through a generator into
 * a string buffer, and toObj maps text onto a given class. Both swallow failures: toJson returns
 * an empty string and toObj returns null.
 */
package net.renrelia.third;

import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能特性描述：提供JSON与对象相应表述转换的公共类
 */
public final class RsJson
{
    /**
     * 将对象转化为json表达式
     * @param data 数据对象
     * @return json表达式
     */
	@SuppressWarnings("deprecation")
	public static String toJson( final Object data ){
        final MappingJsonFactory jsonFactory = new MappingJsonFactory();
        final StringWriter writer = new StringWriter();
        String result = "";
        try
        {
            final JsonGenerator gen = jsonFactory.createJsonGenerator(writer);
            //序列化数据
            gen.writeObject(data);
            // Closing flushes the generator into the writer; without it the text read below could
            // be incomplete.
            gen.close();
        }
        catch ( final Exception e )
        {
            // A serialization failure returns the empty string rather than null and prints
            // nothing, unlike toObj.
            return result;
        }
        result = writer.toString();
        return result;
    }

    /**
     * json表达式转成对象
     * @param src json表达式
     * @param dstClass 目标对象类型
     * @return 转换后的对象，失败时为null
     */
	@SuppressWarnings("deprecation")
	public static Object toObj(final String src, final Class dstClass){
        Object result = null;
        try
        {
            final ObjectMapper mapper = new ObjectMapper();
            // Any parse or mapping error leaves result null, so callers that cast it must handle
            // null.
            result = mapper.readValue(src, dstClass);
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
        return result;
    }
}
