// Stand-in for the Facebook SDK's LikeContent: holds the object id and type set on its Builder.
package com.facebook.share.internal;

public class LikeContent {
    private final String objectId;
    private final String objectType;

    private LikeContent(String objectId, String objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public static class Builder {
        private String objectId;
        private String objectType;

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setObjectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        public LikeContent build() {
            return new LikeContent(objectId, objectType);
        }
    }
}
