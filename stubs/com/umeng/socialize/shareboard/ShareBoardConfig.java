// Stand-in for Umeng share's ShareBoardConfig (com.umeng.socialize.shareboard): how the share board looks.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public boolean titleVisible = true;
    public boolean cancelButtonVisible = true;

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        titleVisible = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        return this;
    }
}
