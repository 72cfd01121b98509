// Stand-in for the Facebook SDK's LikeView: only its ObjectType names are used by the app.
package com.facebook.share.widget;

public class LikeView {
    private LikeView() {
    }

    public enum ObjectType {
        OPEN_GRAPH
    }
}
