/*
 * Shows a list of comments in a RecyclerView and lets the user select rows by tapping them. Each
 * comment row renders the author's name and the comment text as one styled string. Tapping the
 * name opens the author's profile, and tapping the text acts like tapping the row. Selected rows
 * are kept in a map from adapter position to comment. That map is handed to the ItemClickListener
 * after each toggle, and its keys are shifted whenever a comment is inserted at the top. The last
 * row can instead be drawn as an error or loading row, chosen from the base class's errorAdded and
 * loadingAdded flags.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.CommentEntity;
import com.melvolin.celebi.models.CommentList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.CustomTypefaceSpan;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class CommentListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Supplies colors, strings, fonts, the Glide context and the navigation target.
     */
    private Activity activity;
    private CommentList commentList;
    /**
     * Receives the selection map after every toggle; set through setItemClickListener.
     */
    private ItemClickListener itemClickListener;
    /**
     * Called when the error row's retry icon is tapped.
     */
    private ErrorListener errorListener;
    /**
     * Keys are adapter positions. addFirstItem shifts them so they keep pointing at the same
     * comments.
     */
    private Map<Integer, CommentEntity> selectedCommentList;

    /**
     * Stores the given list itself, so adds and removes made through the adapter change that same
     * CommentList object.
     */
    public CommentListAdapter(Activity activity, CommentList commentList) {
        this.commentList = commentList;
        this.activity = activity;
        this.selectedCommentList = new HashMap<>();
    }


    /**
     * Builds one SpannableString from textToSplit with two clickable regions: the author's full
     * name, drawn bold, which opens that user's profile, and the unescaped comment text, which
     * forwards the tap to parentView.
     */
    private void clickText(final View parentView, @NonNull CustomTextView textView, String textToSplit,
                           @NonNull final CommentEntity comment) {
        // Unescapes the stored text the same way onBindViewHolder does, so the span search finds
        // the same characters that were put into textToSplit.
        final String unescapedText = StringEscapeUtils.unescapeJava(comment.getCommentText());
        final String[] split = {comment.getUser().getFullName(), unescapedText};
        SpannableString textWithSpans = new SpannableString(textToSplit);
        setSpanOnLink(textWithSpans, split[0], true, new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Tapping your own name does nothing; the profile page opens only for other users.
                if (App.getUser_2().getId() == comment.getUser().getId()) {
                    return;
                }
                NavigationUtil.goAnotherUser(activity, comment.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the span in the comment_name color with no underline instead of the
                // default link style.
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }
        });

        // The comment text gets the same color but no bold span.
        setSpanOnLink(textWithSpans, split[1], false, new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Runs the row's own click listener, so tapping the comment text toggles selection
                // just like tapping elsewhere on the row.
                parentView.performClick();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }
        });

        textView.setText(textWithSpans);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setSpanOnLink(@NonNull SpannableString textWithSpans, @NonNull String linkText,
                               boolean bold, ClickableSpan clickableSpan) {
        // Only the first occurrence is marked. For example, in "Ann Lee nice trip" the link text
        // "Ann Lee" gives index 0 and length 7, so the span covers characters 0 to 7.
        int index = textWithSpans.toString().indexOf(linkText);
        int length = linkText.length();
        textWithSpans.setSpan(clickableSpan, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            // Loads the bold OpenSans typeface from assets on each call and applies it over the
            // same range as the clickable span.
            textWithSpans.setSpan(new CustomTypefaceSpan("OpenSans-Bold.ttf",
                    Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf")), index, index
                    + length, 0);
        }
    }

    @Override
    public void addItem() {
        // Appends a blank CommentEntity through add, so it is notified like any other insertion.
        add(new CommentEntity());
    }

    @Override
    public <T> void add(T item) {
        if (commentList != null) {
            commentList.add((CommentEntity) item);
            // After appending, the new item is the last one. For example, a list grown to 4
            // notifies position 3.
            notifyItemInserted(commentList.size() - 1);
        }
    }

    @Override
    public <T> void addAll(@Nullable T item) {
        if (item != null) {
            // Each entity goes through add, so every one gets its own notifyItemInserted call.
            CommentList commentList = (CommentList) item;
            for (CommentEntity entity : commentList) {
                add(entity);
            }
        }
    }

    public void addFirstItem(CommentEntity commentEntity) {
        if (commentList != null) {
            // Inserting at 0 shifts every existing row down by one, so the position keys in
            // selectedCommentList are shifted with them.
            commentList.add(0, commentEntity);
            // Example: selected keys {0, 2} become {1, 3}, which still point at the same two
            // comments.
            shiftSelectedKeys(0, 1);
            notifyItemInserted(0);
        }
    }

    @Override
    public void removeLastItem() {
        if (commentList != null) {
            if (commentList.size() == 0) {
                return;
            }
            // Removes only the last entry, and only when getItem returns a non-null element there.
            int position = commentList.size() - 1;
            CommentEntity item = getItem(position);
            if (item != null) {
                commentList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void removeItem(CommentEntity commentEntity) {
        if (commentList != null) {
            if (commentList.size() == 0) {
                return;
            }
            if (commentEntity != null) {
                commentList.remove(commentEntity);
                // Removal by object does not report an index, so every row is rebound.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // Returns null for a null or empty list; otherwise it casts the element to the caller's
        // type T without a check.
        if (commentList != null && commentList.size() > 0) {
            return (T) commentList.get(position);
        }
        return null;
    }

    public CommentList getCommentList() {
        return commentList;
    }

    @Override
    public void setItemListener(ItemListener itemClickListener) {

    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void clearItems() {
        // Empties the list only; the selection map and the base-class flags are left as they are.
        commentList.clear();
    }

    public void clearSelectedItems() {
        selectedCommentList.clear();
    }

    /**
     * Builds a fresh map instead of re-keying in place, because moving key 0 to 1 in place would
     * overwrite a comment already stored at 1. Keys below from are kept unchanged.
     */
    private void shiftSelectedKeys(int from, int delta) {
        Map<Integer, CommentEntity> shifted = new HashMap<>();
        for (Map.Entry<Integer, CommentEntity> entry : selectedCommentList.entrySet()) {
            int key = entry.getKey();
            shifted.put(key >= from ? key + delta : key, entry.getValue());
        }
        selectedCommentList.clear();
        selectedCommentList.putAll(shifted);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gets the comment layout. Error and loading rows share the error layout, and
        // binding toggles which of its parts is visible.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_comment_list, parent, false);
            holder = new CommentVH(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_error_view, parent, false);
            holder = new EmptyVH(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Stops binding once the activity is going away, since the rest of this case needs
                // its resources and Glide.
                if (FragmentUtil.isActivityDown(activity)) {
                    return;
                }
                final CommentEntity entity = commentList.get(position);
                // Rows whose entity has no user are left unbound.
                if (entity.getUser() == null) {
                    return;
                }
                // Both states are set here, so a recycled view never keeps the color of whatever
                // it last showed.
                if (!selectedCommentList.containsKey(position)) {
                    ((CommentVH) holder).itemView.setBackgroundColor(ContextCompat.getColor
                            (activity, R.color.white));
                } else {
                    ((CommentVH) holder).itemView.setBackgroundColor(ContextCompat.getColor
                            (activity, R.color.pressed_comment_bg));
                }
                ((CommentVH) holder).itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The current adapter position is read at tap time, so rows that moved
                        // without a rebind still toggle the right index.
                        int current = holder.getAdapterPosition();
                        // NO_POSITION means the row has been removed or a layout pass is pending,
                        // so the tap is ignored.
                        if (current == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (!selectedCommentList.containsKey(current)) {
                            ((CommentVH) holder).itemView.setBackgroundColor(ContextCompat.getColor
                                    (activity, R.color.pressed_comment_bg));
                            // Stores the comment found at the current position, not at the
                            // position the row was bound with.
                            selectedCommentList.put(current, commentList.get(current));
                        } else {
                            ((CommentVH) holder).itemView.setBackgroundColor(ContextCompat.getColor
                                    (activity, R.color.white));
                            selectedCommentList.remove(current);
                        }
                        // Passes the adapter's own map, so later toggles also change what the
                        // listener was given.
                        itemClickListener.onClick(selectedCommentList);
                    }
                });
                final String unescapedText = StringEscapeUtils.unescapeJava(entity.getCommentText());
                ((CommentVH) holder).userFullName.setText(entity.getUser().getFullName() + " " + unescapedText);
                // Formats R.string.comment with the name and unescaped text, and replaces the text
                // just set with the spanned version from clickText.
                clickText(((CommentVH) holder).itemView, ((CommentVH) holder).userFullName,
                        String.format(activity.getString(R.string.comment), entity.getUser().getFullName(), unescapedText),
                        entity);
                ((CommentVH) holder).commentDate.setText(SupportUtil.calculateDate(activity, entity.getCommentDate()));
                // Uses profile_bg while loading and on failure, and crops the avatar to a circle.
                Glide.with(activity).load(entity.getUser().getProfileImageUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_bg)
                                .error(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform())
                        .into(((CommentVH) holder).profileImage);
                ((CommentVH) holder).profileImage.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Tapping your own avatar does nothing, matching the name span.
                        if (App.getUser_2().getId() == entity.getUser().getId()) {
                            return;
                        }
                        NavigationUtil.goAnotherUser(activity, entity.getUser());
                    }
                });
                break;
            // Loading row: both parts are set explicitly because the holder may have last shown an
            // error.
            case 3:
                ((EmptyVH) holder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH) holder).progressView.setVisibility(View.VISIBLE);

                break;
            // Error row: shows the retry icon and message and wires the icon to errorListener.
            case 2:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH) holder).emptyMessage.setText(R.string.comment_list_error);
                ((EmptyVH) holder).icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        errorListener.OnClick();
                    }
                });
                break;
        }
    }


    // View types: 0 comment, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // A null or empty list gives 2; otherwise only the last position can be special, and
        // errorAdded is checked before loadingAdded. Example: with 5 items and loadingAdded set,
        // position 4 gives 3 and position 3 gives 0.
        return (commentList == null || commentList.size() == 0 ||
                position == commentList.size() - 1 && errorAdded) ? 2 : ((position == commentList.size()
                - 1 && loadingAdded) ? 3 : 0);
    }

    @Override
    public int getItemCount() {
        return commentList == null ? 0 : commentList.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the whole selection map, keyed by adapter position, after each toggle.
     */
    public interface ItemClickListener {
        void onClick(Map<Integer, CommentEntity> map);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    private static class CommentVH extends RecyclerView.ViewHolder {
        @NonNull
        final CustomTextView userFullName;
        @NonNull
        final CustomTextView commentText;
        @NonNull
        final ImageView profileImage;
        @NonNull
        final CustomTextView commentDate;

        CommentVH(@NonNull View itemView) {
            super(itemView);
            userFullName = itemView.findViewById(R.id.txt_user_fullName);
            commentText = itemView.findViewById(R.id.txt_comment);
            profileImage = itemView.findViewById(R.id.img_user_profile_avatar);
            commentDate = itemView.findViewById(R.id.txt_comment_date);
        }
    }
}
