/*
 * Abstract parent of timestamped events; its @JsonSubTypes adds the QSE and analytics event
 * families to Base's "$type" registry.
 */
package com.elvora.qs.datatype;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.elvora.qs.datatype.analytics.AnalyticsEventBase;
import com.elvora.qs.datatype.qse.events.QSEEventBase;

@JsonSubTypes({
		@JsonSubTypes.Type(QSEEventBase.class),
        @JsonSubTypes.Type(AnalyticsEventBase.class)
})

public abstract class Event extends Base {
	public final Long timestamp_utc = null;
	
	protected Event() {}

}
