// Stand-in for the Facebook SDK's ShareDialog: it cannot post anywhere. canShow always agrees,
// and show only records the content in lastShown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /**
     * The content of the last show call on any dialog, or null before the first.
     */
    public static ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareLinkContent content) {
        return true;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
    }
}
