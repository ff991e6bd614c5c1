/*
 * A plain stand-in for the Facebook SDK 3 FacebookDialog (native share dialog of the Facebook
 * app). The Facebook app is never installed here, so canPresentShareDialog is always false and the
 * app shares through WebDialog instead; the builder and present() only exist for the code that is
 * never reached.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
    }

    public interface Callback {
        public void onComplete(PendingCall pendingCall, Bundle data);

        public void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }

    /**
     * Always false here; in the SDK it is true when the installed Facebook app can show the
     * dialog.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        return new PendingCall();
    }
}
