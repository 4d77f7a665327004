/*
 * Describes one function parameter: its data type name, its name, whether it is required, and a
 * default value kept as a string. Jackson uses the private no-argument constructor and fills the
 * null fields. Builder.build() copies the builder's current values through the other private
 * constructor, so any setter that was not called leaves that field null.
 */
package com.elvora.qs.datatype;

public final class ParamDescriptor extends Base {
	public final String data_type;
	public final String name;
	public final Boolean required;
	public final String default_value;

	private ParamDescriptor() {
		this.data_type = null;
		this.name = null;
		this.required = null;
		this.default_value = null;
	}

	private ParamDescriptor(Builder b) {
		this.data_type = b.data_type;
		this.name = b.name;
		this.required = b.required;
		this.default_value = b.default_value;
	}

	public static final class Builder {
		private String data_type;
		private String name;
		private Boolean required;
		private String default_value;

		public Builder() {
		}

		public ParamDescriptor build() {
			return new ParamDescriptor(this);
		}

		public Builder set_data_type(String value) {
			this.data_type = value;
			return this;
		}

		public Builder set_default_value(String value) {
			this.default_value = value;
			return this;
		}

		public Builder set_name(String value) {
			this.name = value;
			return this;
		}

		public Builder set_required(Boolean value) {
			this.required = value;
			return this;
		}
	}
}
