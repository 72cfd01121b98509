// Stand-in for the Facebook SDK's GameRequestContent: holds the message and recipient set on its Builder.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message;
    private final String to;

    private GameRequestContent(String message, String to) {
        this.message = message;
        this.to = to;
    }

    public static class Builder {
        private String message;
        private String to;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, to);
        }
    }
}
