/*
 * Immutable signature holding an array of path URL strings, set on the nested Builder and passed
 * to the private constructor by build(). The array is stored as given, not copied.
 */
package com.elvora.qs.datatype.qse;

@SuppressWarnings("unused")
public final class QSSSDPSignature extends SignatureBase {
    public final String[] path_urls;

    private QSSSDPSignature() {
        super();
        this.path_urls = null;
    }

    private QSSSDPSignature(Builder builder) {
        this.path_urls = builder.path_urls;
    }

    public static final class Builder {
        private String[] path_urls = null;

        public Builder set_path_urls(String[] path_urls) {
            this.path_urls = path_urls;
            return this;
        }

        public QSSSDPSignature build() {
            return new QSSSDPSignature(this);
        }
    }
}
