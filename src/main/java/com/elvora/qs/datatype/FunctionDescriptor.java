/*
 * Describes a callable function by its name, parameter descriptors and return specification.
 * Because return is a Java keyword, the annotation maps the return_spec field to the JSON key
 * "return". Jackson uses the private no-argument constructor and fills the null fields from JSON.
 */
package com.elvora.qs.datatype;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FunctionDescriptor extends Base {
	public final String name;

	public final ParamDescriptor[] params;

	@JsonProperty("return")
	public final String return_spec;

	private FunctionDescriptor() {
		this.name = null;
		this.params = null;
		this.return_spec = null;
	}

	private FunctionDescriptor(Builder b) {
		this.name = b.name;
		this.params = b.params;
		this.return_spec = b.return_spec;
	}

	public static final class Builder {
		private String name;
		private ParamDescriptor[] params;
		private String return_spec;

		public Builder() {
		}

		public Builder set_name(String value) {
			this.name = value;
			return this;
		}

		public Builder set_params(ParamDescriptor[] value) {
			this.params = value;
			return this;
		}

		public Builder set_return_spec(String value) {
			this.return_spec = value;
			return this;
		}
	}
}
