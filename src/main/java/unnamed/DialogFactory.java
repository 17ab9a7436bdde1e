/*
 * Wraps AlertDialog.Builder in fluent builders. The shared base holds the title, message,
 * cancelable flag and buttons, and the two subclasses add an icon or a picture with a close
 * listener. Buttons and the close listener are called with a View, not with the dialog interface.
 * The builder keeps the dialog created by its last show, so cancel can close it later.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

/**
 * Fluent builders of the program's dialogs: a confirm dialog with an icon, and a notify dialog
 * with a picture and a close listener.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * The self-typed parameter makes shared methods return the subclass, so withTitle can be
     * followed by withIcon in one chain.
     */
    public abstract static class Builder<B extends Builder<B>> {
        final Context context;
        final AlertDialog.Builder builder;
        /**
         * Null until show runs; the click and dismiss callbacks read it only when they fire, which
         * is after show.
         */
        AlertDialog dialog;

        Builder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        abstract B self();

        public B withTitle(String title) {
            builder.setTitle(title);
            return self();
        }

        public B withMessage(String message) {
            builder.setMessage(message);
            return self();
        }

        public B withCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return self();
        }

        public B withPositiveButton(String text, View.OnClickListener listener) {
            // The listener gets the clicked Button, looked up by the which code, the same code
            // that set it up as the positive button.
            builder.setPositiveButton(text, (d, which) -> listener.onClick(dialog.getButton(which)));
            return self();
        }

        public B withNegativeButton(String text, View.OnClickListener listener) {
            builder.setNegativeButton(text, (d, which) -> listener.onClick(dialog.getButton(which)));
            return self();
        }

        public void show() {
            // Each call builds and shows a fresh dialog, and cancel then affects only the one
            // shown last.
            dialog = builder.show();
        }

        public void cancel() {
            // Before any show there is nothing to cancel, so the call does nothing.
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    public static class ConfirmDialogBuilder extends Builder<ConfirmDialogBuilder> {

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }

        @Override
        ConfirmDialogBuilder self() {
            return this;
        }

        public ConfirmDialogBuilder withIcon(int iconRes) {
            builder.setIcon(iconRes);
            return this;
        }
    }

    public static class NotifyDialogBuilder extends Builder<NotifyDialogBuilder> {

        public NotifyDialogBuilder(Context context) {
            super(context);
        }

        @Override
        NotifyDialogBuilder self() {
            return this;
        }

        /**
         * Shows the given resource with setImageResource in an ImageView that becomes the dialog's
         * content view.
         */
        public NotifyDialogBuilder withAnimation(int rawRes) {
            ImageView picture = new ImageView(context);
            picture.setImageResource(rawRes);
            builder.setView(picture);
            return this;
        }

        public NotifyDialogBuilder withCloseListener(View.OnClickListener listener) {
            // Dismissal by a button, a cancel or the back key all reach the listener, which
            // receives the dialog's decor view. A second call replaces the first listener.
            builder.setOnDismissListener(d -> listener.onClick(dialog.getWindow().getDecorView()));
            return this;
        }
    }
}
