package com.alvavia.xplatform.tx;

import com.alvavia.xplatform.tx.impl.MiBinaryDataDeserializer;
import com.alvavia.xplatform.tx.impl.MiBinaryDataSerializer;
import com.alvavia.xplatform.tx.impl.MiXmlDataDeserializer;
import com.alvavia.xplatform.tx.impl.MiXmlDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformBinaryDataDeserializer;
import com.alvavia.xplatform.tx.impl.PlatformBinaryDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformBinaryPartDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformHtmlDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformSsvDataDeserializer;
import com.alvavia.xplatform.tx.impl.PlatformSsvDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformXmlDataDeserializer;
import com.alvavia.xplatform.tx.impl.PlatformXmlDataSerializer;
import com.alvavia.xplatform.tx.impl.PlatformXmlPartDataSerializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static registry keyed by type name plus a suffix, so one type such as "PlatformXml" can hold a
 * serializer, a part serializer and a deserializer side by side.
 */
public class DataSerializerFactory {
	private static final String SUFFIX_SERIALIZER = ".serializer";

	private static final String SUFFIX_PART_SERIALIZER = ".partserializer";

	private static final String SUFFIX_DESERIALIZER = ".deserializer";

	/**
	 * Values are either a shared instance or a Class; a Class yields a fresh instance on every
	 * lookup, while an instance is returned as is and shared by all callers. The map is a plain
	 * HashMap, so registering while other threads look up is not synchronized.
	 */
	private static Map filters = new HashMap();

	public static DataSerializer getSerializer(String type) {
		// The type is not trimmed here, unlike in registration, so " PlatformXml" finds nothing
		// and returns null.
		Object obj = filters.get(type + SUFFIX_SERIALIZER);
		if (obj instanceof DataSerializer) {
			return (DataSerializer) obj;
		} else if (obj instanceof Class) {
			// Registration already proved this class instantiates, but creation can still fail
			// later; failures are logged and turned into null.
			try {
				return (DataSerializer) ((Class) obj).newInstance();
			} catch (Throwable e) {
				// The logger is looked up only on failure, so the common path costs nothing extra.
				Log log = LogFactory.getLog(DataSerializerFactory.class);
				if (log.isErrorEnabled())
					log.error("Could not create DataSerializer: type=" + type, e);
				return null;
			}
		} else {
			// Unknown types return null rather than throwing; callers must check.
			return null;
		}
	}

	public static PartDataSerializer getPartSerializer(String type) {
		Object obj = filters.get(type + SUFFIX_PART_SERIALIZER);
		if (obj instanceof PartDataSerializer) {
			return (PartDataSerializer) obj;
		} else if (obj instanceof Class) {
			try {
				return (PartDataSerializer) ((Class) obj).newInstance();
			} catch (Throwable e) {
				Log log = LogFactory.getLog(DataSerializerFactory.class);
				if (log.isErrorEnabled())
					log.error("Could not create PartDataSerializer: type=" + type, e);
				return null;
			}
		} else {
			return null;
		}
	}

	public static DataDeserializer getDeserializer(String type) {
		Object obj = filters.get(type + SUFFIX_DESERIALIZER);
		if (obj instanceof DataDeserializer) {
			return (DataDeserializer) obj;
		} else if (obj instanceof Class) {
			try {
				return (DataDeserializer) ((Class) obj).newInstance();
			} catch (Throwable e) {
				Log log = LogFactory.getLog(DataSerializerFactory.class);
				if (log.isErrorEnabled())
					log.error("Could not create DataDeserializer: type=" + type, e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The type is trimmed before it becomes a key, so "PlatformXml " replaces the built-in entry.
	 * A later registration for the same type overwrites the earlier one.
	 */
	public static void registerSerializer(String type, Object serializer) {
		checkType(type);
		Log log = LogFactory.getLog(DataSerializerFactory.class);
		String contentType = type.trim();
		if (serializer instanceof DataSerializer) {
			filters.put(contentType + SUFFIX_SERIALIZER, serializer);

			if (log.isDebugEnabled())
				log.debug("Register DataSerializer: type=" + type + ", serializer=" + serializer);
		} else if (serializer instanceof Class) {
			try {
				// A trial instance is built only to check its type; the Class itself, not this
				// instance, is stored, so each lookup still creates a new object.
				Object newSerializer = ((Class) serializer).newInstance();
				if (newSerializer instanceof DataSerializer) {
					filters.put(contentType + SUFFIX_SERIALIZER, serializer);
					if (log.isDebugEnabled())
						log.debug("Register DataSerializer: type=" + type + ", serializer=" + serializer);
				} else {
					if (log.isWarnEnabled())
						log.warn("Could not register DataSerializer: type=" + type + ", serializer=" + serializer);
				}
			} catch (Throwable e) {
				if (log.isErrorEnabled())
					log.error("Could not register DataSerializer: type=" + type + ", serializer=" + serializer, e);
			}
		} else {
			// Anything that is neither a DataSerializer nor a Class is ignored with a warning
			// instead of an exception.
			if (log.isWarnEnabled())
				log.warn("Could not register DataSerializer: type=" + type + ", serializer=" + serializer);
		}
	}

	/**
	 * Same rules as registerSerializer, for PartDataSerializer entries.
	 */
	public static void registerPartSerializer(String type, Object serializer) {
		checkType(type);
		Log log = LogFactory.getLog(DataSerializerFactory.class);
		String contentType = type.trim();
		if (serializer instanceof PartDataSerializer) {
			filters.put(contentType + SUFFIX_PART_SERIALIZER, serializer);
			if (log.isDebugEnabled())
				log.debug("Register PartDataSerializer: type=" + type + ", serializer=" + serializer);
		} else if (serializer instanceof Class) {
			try {
				Object newSerializer = ((Class) serializer).newInstance();
				if (newSerializer instanceof PartDataSerializer) {
					filters.put(contentType + SUFFIX_PART_SERIALIZER, serializer);
					if (log.isDebugEnabled())
						log.debug("Register PartDataSerializer: type=" + type + ", serializer=" + serializer);
				} else {
					if (log.isWarnEnabled())
						log.warn("Could not register PartDataSerializer: type=" + type + ", serializer=" + serializer);
				}
			} catch (Throwable e) {
				if (log.isErrorEnabled())
					log.error("Could not register PartDataSerializer: type=" + type + ", serializer=" + serializer, e);
			}
		} else {
			if (log.isWarnEnabled())
				log.warn("Could not register PartDataSerializer: type=" + type + ", serializer=" + serializer);
		}
	}

	/**
	 * Same rules as registerSerializer, for DataDeserializer entries.
	 */
	public static void registerDeserializer(String type, Object deserializer) {
		checkType(type);
		Log log = LogFactory.getLog(DataSerializerFactory.class);
		String contentType = type.trim();
		if (deserializer instanceof DataDeserializer) {
			filters.put(contentType + SUFFIX_DESERIALIZER, deserializer);
			if (log.isDebugEnabled())
				log.debug("Register DataDeserializer: type=" + type + ", deserializer=" + deserializer);
		} else if (deserializer instanceof Class) {
			try {
				Object newDeserializer = ((Class) deserializer).newInstance();
				if (newDeserializer instanceof DataDeserializer) {
					filters.put(contentType + SUFFIX_DESERIALIZER, deserializer);
					if (log.isDebugEnabled())
						log.debug("Register DataDeserializer: type=" + type + ", deserializer=" + deserializer);
				} else {
					if (log.isWarnEnabled())
						log.warn("Could not register DataDeserializer: type=" + type + ", deserializer=" + deserializer);
				}
			} catch (Throwable e) {
				if (log.isErrorEnabled())
					log.error("Could not register DataDeserializer: type=" + type + ", deserializer=" + deserializer, e);
			}
		} else {
			if (log.isWarnEnabled())
				log.warn("Could not register DataDeserializer: type=" + type + ", deserializer=" + deserializer);
		}
	}

	static {
		// Serializer
		initSerializers(filters);

		// PartSerializer
		initPartSerializers(filters);

		// Deserializer
		initDeserializers(filters);
	}

	/**
	 * Built-in types are stored as Class so each caller gets its own instance; only PlatformHtml
	 * is a single shared instance.
	 */
	private static void initSerializers(Map filters) {
		filters.put("PlatformXml" + SUFFIX_SERIALIZER, PlatformXmlDataSerializer.class);
		filters.put("PlatformBinary" + SUFFIX_SERIALIZER, PlatformBinaryDataSerializer.class);
		filters.put("PlatformSsv" + SUFFIX_SERIALIZER, PlatformSsvDataSerializer.class);
		filters.put("MiXml" + SUFFIX_SERIALIZER, MiXmlDataSerializer.class);
		filters.put("MiBinary" + SUFFIX_SERIALIZER, MiBinaryDataSerializer.class);

		filters.put("PlatformHtml" + SUFFIX_SERIALIZER, new PlatformHtmlDataSerializer());
	}

	/**
	 * Only PlatformXml and PlatformBinary have part serializers; other types return null from
	 * getPartSerializer.
	 */
	private static void initPartSerializers(Map filters) {
		filters.put("PlatformXml" + SUFFIX_PART_SERIALIZER, PlatformXmlPartDataSerializer.class);
		filters.put("PlatformBinary" + SUFFIX_PART_SERIALIZER, PlatformBinaryPartDataSerializer.class);
	}

	/**
	 * PlatformHtml has no deserializer, so it can be written but not read.
	 */
	private static void initDeserializers(Map filters) {
		filters.put("PlatformXml" + SUFFIX_DESERIALIZER, PlatformXmlDataDeserializer.class);
		filters.put("PlatformBinary" + SUFFIX_DESERIALIZER, PlatformBinaryDataDeserializer.class);
		filters.put("PlatformSsv" + SUFFIX_DESERIALIZER, PlatformSsvDataDeserializer.class);
		filters.put("MiXml" + SUFFIX_DESERIALIZER, MiXmlDataDeserializer.class);
		filters.put("MiBinary" + SUFFIX_DESERIALIZER, MiBinaryDataDeserializer.class);
	}

	/**
	 * Rejects null and "". A string of only spaces is rejected only when it starts with a space,
	 * which every all-space string does; "a " passes and trims to "a".
	 */
	private static void checkType(String type) {
		if (type == null || "".equals(type)) {
			throw new IllegalArgumentException("No type specified");
		} else if (type.charAt(0) == ' ' && "".equals(type.trim())) {
			throw new IllegalArgumentException("Invalid type: \"" + type + "\"");
		}
	}

	private DataSerializerFactory() {
		// Do nothing
	}
}
