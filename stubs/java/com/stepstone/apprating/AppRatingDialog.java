/*
 * Stand-in for the AppRatingDialog library (not served here): a plain dialog with a title, a
 * description, a rating bar at the default rating with the note for the chosen rating, an optional
 * comment, and three buttons that call the activity's RatingDialogListener.
 */
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.Collections;
import java.util.List;

public class AppRatingDialog {

    private final AlertDialog dialog;

    /**
     * This is a plain AlertDialog built once, not a dialog fragment as in the library, so it is
     * dismissed rather than restored when the activity is recreated, for example on rotation.
     */
    AppRatingDialog(final Builder b, Activity activity) {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        TextView title = new TextView(activity);
        title.setText(b.title);
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, 0);
        if (b.titleTextColor != 0) title.setTextColor(activity.getResources().getColor(b.titleTextColor));

        TextView description = new TextView(activity);
        description.setText(b.description);
        if (b.descriptionTextColor != 0) description.setTextColor(activity.getResources().getColor(b.descriptionTextColor));
        content.addView(description);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(b.defaultRating);
        if (b.starColor != 0 && Build.VERSION.SDK_INT >= 21) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(activity.getResources().getColor(b.starColor)));
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(ratingBar, wrap);

        final TextView note = new TextView(activity);
        if (b.noteDescriptionTextColor != 0) note.setTextColor(activity.getResources().getColor(b.noteDescriptionTextColor));
        content.addView(note);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                int index = (int) rating - 1;
                note.setText(index >= 0 && index < b.noteDescriptions.size() ? b.noteDescriptions.get(index) : "");
            }
        });
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, ratingBar.getRating(), false);

        final EditText comment = new EditText(activity);
        comment.setText(b.defaultComment);
        comment.setHint(b.hint);
        if (b.hintTextColor != 0) comment.setHintTextColor(activity.getResources().getColor(b.hintTextColor));
        if (b.commentTextColor != 0) comment.setTextColor(activity.getResources().getColor(b.commentTextColor));
        if (b.commentBackgroundColor != 0) comment.setBackgroundColor(activity.getResources().getColor(b.commentBackgroundColor));
        if (b.commentInputEnabled) {
            content.addView(comment);
        }

        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onPositiveButtonClicked((int) ratingBar.getRating(),
                            b.commentInputEnabled ? comment.getText().toString() : "");
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    listener.onNegativeButtonClicked();
                } else {
                    listener.onNeutralButtonClicked();
                }
            }
        };
        dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(content)
                .setPositiveButton(b.positiveButtonText, buttons)
                .setNegativeButton(b.negativeButtonText, buttons)
                .setNeutralButton(b.neutralButtonText, buttons)
                .setCancelable(b.cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        String positiveButtonText = "Submit";
        String negativeButtonText = "Cancel";
        String neutralButtonText = "Later";
        List<String> noteDescriptions = Collections.emptyList();
        int defaultRating;
        String title = "";
        String description = "";
        boolean commentInputEnabled = true;
        String defaultComment = "";
        String hint = "";
        int starColor, noteDescriptionTextColor, titleTextColor, descriptionTextColor, hintTextColor,
                commentTextColor, commentBackgroundColor;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) { positiveButtonText = text; return this; }

        public Builder setNegativeButtonText(String text) { negativeButtonText = text; return this; }

        public Builder setNeutralButtonText(String text) { neutralButtonText = text; return this; }

        public Builder setNoteDescriptions(List<String> notes) { noteDescriptions = notes; return this; }

        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }

        public Builder setTitle(String text) { title = text; return this; }

        public Builder setDescription(String text) { description = text; return this; }

        public Builder setCommentInputEnabled(boolean enabled) { commentInputEnabled = enabled; return this; }

        public Builder setDefaultComment(String text) { defaultComment = text; return this; }

        public Builder setHint(String text) { hint = text; return this; }

        public Builder setStarColor(int colorRes) { starColor = colorRes; return this; }

        public Builder setNoteDescriptionTextColor(int colorRes) { noteDescriptionTextColor = colorRes; return this; }

        public Builder setTitleTextColor(int colorRes) { titleTextColor = colorRes; return this; }

        public Builder setDescriptionTextColor(int colorRes) { descriptionTextColor = colorRes; return this; }

        public Builder setHintTextColor(int colorRes) { hintTextColor = colorRes; return this; }

        public Builder setCommentTextColor(int colorRes) { commentTextColor = colorRes; return this; }

        public Builder setCommentBackgroundColor(int colorRes) { commentBackgroundColor = colorRes; return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }

        public AppRatingDialog create(Activity activity) {
            return new AppRatingDialog(this, activity);
        }
    }
}
