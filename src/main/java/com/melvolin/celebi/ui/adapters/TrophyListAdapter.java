/*
 * Binds a ranked user list to a RecyclerView. Each position's UserEntity decides its row: an id of
 * 0 gives a MORE row with the item_more layout and nothing bound, and any other id gives a full
 * row with name, level, score, avatar and rank. The first three positions show medal images in
 * place of the rank number. The row matching App.getUser_2() is drawn in bold white on a colored
 * background and has no click handler. Other rows restore the styling cached in their holder and
 * open that user's profile when tapped.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;

import java.util.List;

class TrophyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM = 0;
    private static final int MORE = 1;

    private Activity activity;
    private UserList userList;

    public TrophyListAdapter(Activity activity, UserList userList) {
        this.userList = userList;
        this.activity = activity;
    }


    private interface ItemListener {
        void onItemClick(UserEntity user);
    }

    /**
     * styledTexts, defaultTypefaces and defaultTextColors are parallel arrays: entry i holds a
     * text view and the typeface and colors it had right after inflation.
     */
    static class TrophyVH extends RecyclerView.ViewHolder  {
        @NonNull
        final CustomTextView level;
        @NonNull
        final CustomTextView fullName;
        @NonNull
        final LinearLayout rootLayout;
        @NonNull
        final ImageView avatar;
        @NonNull
        final ImageView medal;
        @NonNull
        final CustomTextView rankText;
        @NonNull
        final CustomTextView label;
        @NonNull
        final CustomTextView points;
        @NonNull
        public final ImageView privateIcon;
        @NonNull
        final CustomTextView[] styledTexts;
        @NonNull
        final Typeface[] defaultTypefaces;
        @NonNull
        final ColorStateList[] defaultTextColors;

        public TrophyVH(@NonNull View itemView) {
            super(itemView);
            fullName = itemView.findViewById(R.id.txt_full_name);
            level = itemView.findViewById(R.id.txt_level);
            avatar = itemView.findViewById(R.id.img_avatar);
            medal = itemView.findViewById(R.id.img_medal);
            rankText = itemView.findViewById(R.id.txt_id);
            label = itemView.findViewById(R.id.textView);
            points = itemView.findViewById(R.id.txt_points);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            privateIcon = itemView.findViewById(R.id.img_private);
            // This order fixes the indexes that the restore loop in onBindViewHolder walks.
            styledTexts = new CustomTextView[]{fullName, rankText, level, points, label};
            defaultTypefaces = new Typeface[styledTexts.length];
            defaultTextColors = new ColorStateList[styledTexts.length];
            // Captured before any binding, so a holder recycled from the highlighted row can be
            // returned to the layout's own style.
            for (int i = 0; i < styledTexts.length; i++) {
                defaultTypefaces[i] = styledTexts[i].getTypeface();
                defaultTextColors[i] = styledTexts[i].getTextColors();
            }
        }
    }

    /**
     * The MORE row has no fields to bind.
     */
    static class MoreVH extends RecyclerView.ViewHolder {

        public MoreVH(@NonNull View itemView) {
            super(itemView);

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                View view = LayoutInflater.from(activity).inflate(R.layout.item_trophy_list, parent, false);
                vh = new TrophyVH(view);
                break;
            case MORE:
                View viewMore = inflater.inflate(R.layout.item_more, parent, false);
                vh = new MoreVH(viewMore);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The user is read before the type switch, so userList must hold an entry at every
        // position, MORE rows included.
        UserEntity user = userList.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                TrophyVH vh = (TrophyVH) holder;

                vh.fullName.setText(user.getFullName());

                // The medal is chosen by adapter position, not by getRanking. Positions 0, 1 and 2
                // show the first, second and third medal and hide the rank text, while position 5,
                // for example, shows user.getRanking() as text.
                switch (position) {
                    case 0:
                        vh.medal.setVisibility(View.VISIBLE);
                        vh.rankText.setVisibility(View.INVISIBLE);
                        vh.medal.setImageResource(R.drawable.ic_medal_one);
                        break;
                    case 1:
                        vh.medal.setVisibility(View.VISIBLE);
                        vh.rankText.setVisibility(View.INVISIBLE);
                        vh.medal.setImageResource(R.drawable.ic_medal_two);
                        break;
                    case 2:
                        vh.medal.setVisibility(View.VISIBLE);
                        vh.rankText.setVisibility(View.INVISIBLE);
                        vh.medal.setImageResource(R.drawable.ic_medal_three);
                        break;

                    default:
                        vh.medal.setVisibility(View.INVISIBLE);
                        vh.rankText.setVisibility(View.VISIBLE);
                        vh.rankText.setText(String.valueOf(user.getRanking()));
                        break;
                }

                vh.level.setText(user.getLevel().getLevelName());
                vh.points.setText(String.valueOf(user.getScore()));

                Glide
                        .with(activity)
                        .load(user.getProfileImageUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_bg)
                                .error(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform())
                        .into(vh.avatar);


                // Both branches set visibility, so a recycled holder does not keep another user's
                // private icon state.
                if (user.isPrivateAccount()) {
                    vh.privateIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.privateIcon.setVisibility(View.GONE);
                }

                // A match with the user from App.getUser_2() marks this as the current user's row.
                if (user.getId() != App.getUser_2().getId()) {
                    // Restores each text view's cached typeface and colors, undoing any bold white
                    // styling left over from the highlighted row.
                    for (int i = 0; i < vh.styledTexts.length; i++) {
                        vh.styledTexts[i].setTypeface(vh.defaultTypefaces[i]);
                        vh.styledTexts[i].setTextColor(vh.defaultTextColors[i]);
                    }
                    vh.rootLayout.setBackgroundColor(Color.WHITE);
                    holder.itemView.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // Checks the ids again when tapped, so this handler never navigates to
                            // the current user's own profile.
                            if (App.getUser_2().getId() == user.getId())
                                return;
                            NavigationUtil.goAnotherUser(activity, user);
                        }
                    });
                } else {
                    // highlight the current user's own row
                    vh.fullName.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.rankText.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.level.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.points.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.label.setTypeface(Typeface.DEFAULT_BOLD);

                    vh.label.setTextColor(Color.WHITE);
                    vh.fullName.setTextColor(Color.WHITE);
                    vh.rankText.setTextColor(Color.WHITE);
                    vh.level.setTextColor(Color.WHITE);
                    vh.points.setTextColor(Color.WHITE);
                    vh.rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.trophy_bg));
                    // Clears the profile-opening handler that a recycled holder may carry.
                    holder.itemView.setOnClickListener(null);
                }

                break;
        }

    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A user id of 0 marks a MORE row; for example, ids 12, 7, 0 give ITEM, ITEM, MORE.
        return userList.get(position).getId() == 0 ? MORE : ITEM;
    }

    /**
     * Appends without notifying, so the caller must refresh the view.
     */
    public void addItem(UserEntity user) {
        userList.add(user);
    }


    /**
     * Empties the list without notifying, so the caller must refresh the view.
     */
    public void clearItems() {
        userList.clear();
    }

    @Nullable
    public UserEntity getItem(int pos) {
        // Returns null for a null or empty list; otherwise it reads the entry directly from the
        // list.
        if (userList != null && userList.size() > 0)
            return userList.get(pos);
        else
            return null;
    }

    public List<UserEntity> getItems() {
        return this.userList;
    }

    public void setItemListener(ItemListener itemListener) {

    }
}
