package com.calrarex.pay.callback;

import android.os.Bundle;

/** Implemented by the activity hosting the user-centre fragments. */
public interface FragmentCallBack {
    /** "key_mediacmd" = MediaCmd name, "key_mediacmd_params" = String[] (CMD_FULLSCREEN: {"true"/"false"}). */
    void callbackPlayVideo(Bundle arg);

    /** int "UnReadMessage" = unread message count. */
    void callbackUnReadMessage(Bundle arg);

    /** String "key_select_tab" = index of the tab to show. */
    void callbackSetTab(Bundle arg);
}
