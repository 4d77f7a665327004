/*
 * Central JSON bridge for the Base hierarchy: one shared ObjectMapper performs every read and
 * write, and Jackson I/O and processing failures are rethrown as QSException. Reads accept a
 * Class, a JavaType, or a list describing a nested generic type.
 */
package com.elvora.qs.datatype;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.List;

public class JSONSerializer {
	static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Builds nested generics from the outermost class inward by removing the head of the list and
	 * recursing on the rest. For example, [FunctionInvocationResponse.class, Error.class] gives
	 * FunctionInvocationResponse<Error>. The recursion empties the caller's list, so the list must
	 * be mutable. A null or empty list yields null.
	 */
	static JavaType constructType(final TypeFactory factory, List<Class<? extends Base>> type_hierarchy) {
		if (type_hierarchy == null || type_hierarchy.isEmpty()) {
			return null;
		} else if (type_hierarchy.size() == 1) {
			return factory.constructType(type_hierarchy.remove(0));
		} else {
			return factory.constructParametricType(type_hierarchy.remove(0), constructType(factory, type_hierarchy));
		}
	}

	public static <T extends Base> T from_json(String json, JavaType type) throws QSException {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new QSException(e);
		}
	}

	public static <T extends Base> T from_json(String json, Class<T> type) throws QSException {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			throw new QSException(e);
		}
	}
	
	public static <T extends Base> T from_json(String json, List<Class<? extends Base>> type_hierarchy) throws QSException {
		JavaType type = constructType(mapper.getTypeFactory(), type_hierarchy);
		
		return from_json(json, type);
	}

	public static String to_json(Base o) throws QSException {
		try {
			return mapper.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new QSException(e);
		}
	}
}
