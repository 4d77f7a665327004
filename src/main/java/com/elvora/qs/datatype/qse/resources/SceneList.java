/*
 * Resource wrapping an array of Scene objects, plus the inherited access value.
 */
package com.elvora.qs.datatype.qse.resources;

import com.elvora.qs.datatype.qse.ResourceBase;

public final class SceneList extends ResourceBase {

    public final Scene[] scene_list;

    private SceneList() {
        scene_list = null;
    }

    private SceneList(Builder builder) {
        super(builder.access);
        scene_list = builder.scene_list;
    }

    public static final class Builder {
        private Scene[] scene_list;
        private String access;

        /**
         * set_v and set_scenes both write scene_list, so whichever one is called last decides the
         * list that build() stores.
         */
        public Builder set_v(final Scene[] v) {
            scene_list = v;
            return this;
        }

        public Builder set_scenes(final Scene[] v) {
            scene_list = v;
            return this;
        }

        public Builder set_access(final String access) {
            this.access = access;
            return this;
        }

        public SceneList build() {
            return new SceneList(this);
        }
    }
}
