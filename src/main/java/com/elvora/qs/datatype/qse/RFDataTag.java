package com.elvora.qs.datatype.qse;

/**
 * An RFDataTag is used to notify Client that there is RF data.
 */
@SuppressWarnings("unused")
public final class RFDataTag extends ControlInfoTagBase<RFInfo> {
    /**
     * Private and unused here. It passes null as the tag data.
     */
    private RFDataTag() {
        super(null);
    }

    public RFDataTag(RFInfo data) {
        super(data);
    }
}
