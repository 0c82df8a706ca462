package com.norvovo;

import android.content.Context;

/**
 * Listener to delegate the decision whether to open a particular link or not
 */
public interface CuelinkListener {

    /**
     * Once Norvovo sdk has affiliated a link, this method is called.
     *
     * @param url affiliated link
     */
    void openUrl(String url, Context context);

}
