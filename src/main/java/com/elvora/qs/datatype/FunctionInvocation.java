/*
 * Builds and carries a request to call a named function with named parameters and a
 * caller-supplied cookie. The Builder.add_param overloads wrap each Java value in a Base subtype
 * (QSBoolean, QSDouble, QSInt, QSString or QSArray) before storing it, so each parameter
 * serializes with its own "$type". The Object overload inspects the runtime type and forwards to
 * the matching typed overload. build() then passes the collected fields to the protected
 * constructor.
 */
package com.elvora.qs.datatype;

import com.elvora.qs.datatype.primitives.QSArray;
import com.elvora.qs.datatype.primitives.QSBoolean;
import com.elvora.qs.datatype.primitives.QSDouble;
import com.elvora.qs.datatype.primitives.QSInt;
import com.elvora.qs.datatype.primitives.QSString;

import java.util.HashMap;
import java.util.Map;

public class FunctionInvocation extends Base {
	public final String function;
	public final Map<String, Base> params;
	public final String cookie;

	/**
	 * Leaves all fields null; Jackson uses this constructor when reading an invocation back from
	 * JSON.
	 */
	public FunctionInvocation() {
		this.function = null;
		this.params = null;
		this.cookie = null;
	}

	/**
	 * The built invocation keeps the builder's own map rather than a copy, so add_param calls made
	 * after build() also appear in invocations already built.
	 */
	protected FunctionInvocation(FunctionInvocation.Builder b) {
		this.function = b.function;
		this.params = b.params;
		this.cookie = b.cookie;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private String function = null;
		/**
		 * Keyed by parameter name. Adding the same name again replaces the earlier value, and
		 * HashMap does not keep insertion order.
		 */
		private Map<String, Base> params = new HashMap<>();
		private String cookie = null;

		public Builder() {
		}

		public Builder add_param(String name, Base param) {
			this.params.put(name, param);
			return this;
		}

		public Builder add_param(String name, Boolean param) {
			this.params.put(name, new QSBoolean(param));
			return this;
		}

		public Builder add_param(String name, Double param) {
			this.params.put(name, new QSDouble(param));
			return this;
		}

		public Builder add_param(String name, Long param) {
			this.params.put(name, new QSInt(param));
			return this;
		}

		/**
		 * Accepts values whose static type is only Object, including primitive literals. For
		 * example, add_param("level", 5) boxes 5 to Integer, matches no other overload and lands
		 * here; it is then widened to 5L and stored as a QSInt. A null param adds nothing, so the
		 * name stays absent rather than mapping to null.
		 */
		public Builder add_param(String name, Object param) {
			if (param != null) {
				String param_string = null;

				// The order of these checks is important, since the else-if chain
				// terminates at the first positive check
				if (param instanceof String) {
					param_string = (String) param;
				} else if (param instanceof Boolean) {
					add_param(name, (Boolean) param);
				} else if (param instanceof Integer) {
					add_param(name, (long) (Integer) param);
				} else if (param instanceof Long) {
					add_param(name, (Long) param);
				} else if (param instanceof Double) {
					add_param(name, (Double) param);
				} else if (param instanceof Base) {
					add_param(name, (Base) param);
				} else if (param instanceof String[]) {
					add_param(name, (String[]) param);
				} else if (param instanceof Boolean[]) {
					add_param(name, (Boolean[]) param);
				} else if (param instanceof Integer[]) {
					// Integer[] is copied into a Long[] so that it reaches the Long[] overload; a
					// null element throws NullPointerException when it is unboxed.
					Integer[] param_array = (Integer[]) param;
					Long[] array = new Long[param_array.length];
					for (int i = 0; i < param_array.length; i++) {
						array[i] = (long) param_array[i];
					}
					add_param(name, array);
				} else if (param instanceof Long[]) {
					add_param(name, (Long[]) param);
				} else if (param instanceof Double[]) {
					add_param(name, (Double[]) param);
				} else if (param instanceof Base[]) {
					add_param(name, (Base[]) param);
				} else {
					// Any other type, such as a Float or a List, is stored as its toString() text
					// in a QSString.
					add_param(name, param.toString());
				}

				if (param_string != null) {
					add_param(name, param_string);
				}
			}
			return this;
		}

		public Builder add_param(String name, String param) {
			this.params.put(name, new QSString(param));
			return this;
		}

		public <T extends Base> Builder add_param(String name, T[] param) {
			this.params.put(name, QSArray.from_array(param));
			return this;
		}

		public Builder add_param(String name, Boolean[] param) {
			this.params.put(name, QSArray.from_array(param));
			return this;
		}

		public Builder add_param(String name, Double[] param) {
			this.params.put(name, QSArray.from_array(param));
			return this;
		}

		public Builder add_param(String name, Long[] param) {
			this.params.put(name, QSArray.from_array(param));
			return this;
		}

		public Builder add_param(String name, String[] param) {
			this.params.put(name, QSArray.from_array(param));
			return this;
		}

		public FunctionInvocation build() {
			return new FunctionInvocation(this);
		}

		public Builder set_cookie(String value) {
			this.cookie = value;
			return this;
		}

		public Builder set_function(String value) {
			this.function = value;
			return this;
		}
	}
}
