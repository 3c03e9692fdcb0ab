/*
 * Shows blocked users in a RecyclerView, where one UserList holds both real users and placeholder
 * rows. The inherited loadingAdded, errorAdded and emptyAdded flags decide, in getItemViewType,
 * whether a row is drawn as a user, an empty message, an error or a progress spinner, and
 * onCreateViewHolder and onBindViewHolder both switch on that type. Rows are added with add,
 * addAll or addItem and removed with clearItems or removeLastItem. Only removeLastItem notifies
 * the RecyclerView itself, so callers of the other four must send the change notification.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;

public class BlockedUserListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Backing list shared with the caller that passed it in; placeholder rows live here too, as
     * entries alongside real users.
     */
    private UserList userList;
    private Activity activity;


    public BlockedUserListAdapter(Activity activity, UserList userList) {
        this.userList = userList;
        this.activity = activity;
    }

    @Override
    public <T> void add(T item) {
        userList.add((UserEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T data) {
        if (data != null) {
            UserList users = (UserList) data;

            // Each user goes through add, so subclasses overriding add see every element; a null
            // argument adds nothing.
            for (UserEntity user : users) {
                add(user);
            }
        }
    }

    @Override
    public void addItem() {
        // Appends an empty UserEntity to act as the placeholder row for the loading, error or
        // empty view, which getItemViewType picks from the flags.
        add(new UserEntity());
    }

    @Override
    public void clearItems() {
        // Flags are reset before the list is emptied so that a later bind cannot treat a fresh
        // first row as a leftover placeholder.
        this.loadingAdded = false;
        this.errorAdded = false;
        this.emptyAdded = false;
        userList.clear();
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        // Null is returned only for a null or empty list; otherwise position must be in range or
        // the list's get throws.
        if (userList != null && userList.size() > 0)
            return (T) this.userList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return this.userList != null ? this.userList.size() : 0;
    }

    // 0: user row, 1: empty list, 2: error, 3: loading
    @Override
    public int getItemViewType(int position) {
        // Error wins over everything, then the empty flag marks every row, then loading marks only
        // the last row. For example, with three entries and only loadingAdded set, positions 0 and
        // 1 give 0 and position 2 gives 3.
        return (userList == null || (position == userList.size() - 1 && errorAdded)) ? 2 :
                (emptyAdded) ? 1 : (position == userList.size() - 1 && loadingAdded) ?
                        3 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case 0:
                // When App.getUser_2() returns null the row is left as it was, including any text
                // or listener from a recycled holder.
                if (App.getUser_2() == null)
                    return;

                final UserEntity user = userList.get(i);
                final String username = "@" + user.getUsername();

                FriendListVH vh = (FriendListVH) viewHolder;
                vh.profileUsername.setText(username);
                vh.profileFullName.setText(user.getFullName());

                if (user.isPrivateAccount())
                    vh.privateIcon.setVisibility(View.VISIBLE);
                else
                    vh.privateIcon.setVisibility(View.GONE);

                // The same profile_bg drawable is shown while loading and when loading fails, and
                // the result is cropped to a circle.
                Glide.with(activity).load(user.getProfileImageUrl()).
                        apply(new RequestOptions().placeholder(R.drawable.profile_bg).
                                error(R.drawable.profile_bg)).
                        apply(RequestOptions.circleCropTransform()).into(vh.profileUserAvatar);

                // The listener captures this row's final user, so each recycled holder gets a
                // fresh listener pointing at its current entity.
                viewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        NavigationUtil.goAnotherUser(activity, user);
                    }
                });

                break;
            case 1: {
                EmptyVH emptyVH = (EmptyVH) viewHolder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(R.drawable.ic_account_multiple_grey600_48dp);
                emptyVH.emptyMessage.setText(R.string.blocked_user_list_empty);
                break;
            }

            case 2: {
                EmptyVH errorVH = (EmptyVH) viewHolder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.follower_list_error);
                break;
            }

            case 3: {
                // The loading row reuses the error layout, hiding its message block and showing
                // only the progress view.
                EmptyVH progressVH = (EmptyVH) viewHolder;
                progressVH.errorLayout.setVisibility(View.GONE);
                progressVH.progressView.setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Types 2 and 3 both fall into the last branch, so error and loading rows share
        // item_error_view and EmptyVH.
        if (i == 0) {
            View view = inflater.inflate(R.layout.item_blocked_users, viewGroup, false);
            holder = new FriendListVH(view);
        }
        else if (i == 1) {
            View view = inflater.inflate(R.layout.item_empty_view, viewGroup, false);
            holder = new EmptyVH(view);
        } else {
            View view = inflater.inflate(R.layout.item_error_view, viewGroup, false);

            holder = new EmptyVH(view);
        }

        return holder;
    }

    @Override
    public void removeLastItem() {
        // An empty or null list is left alone, so calling this with no placeholder present does
        // nothing.
        if (userList == null || userList.size() == 0)
            return;

        int position = userList.size() - 1;
        UserEntity item = getItem(position);

        // getItem returns null only for an empty list, which was ruled out above, so this check
        // passes for any non-null entry.
        if (item != null) {
            userList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        // Do nothing
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
        // Do nothing
    }

    /**
     * Holds the user row's views, looked up once per holder so binding does not search the view
     * tree again.
     */
    static class FriendListVH extends RecyclerView.ViewHolder {
        public CustomTextView profileFullName;
        public CustomTextView profileUsername;
        public ImageView profileUserAvatar;
        public ImageView privateIcon;


        public FriendListVH(@NonNull View itemView) {
            super(itemView);

            privateIcon = (ImageView) itemView.findViewById(R.id.img_private);
            profileFullName = (CustomTextView) itemView.findViewById(R.id.txt_friend_fullName);
            profileUsername = (CustomTextView) itemView.
                    findViewById(R.id.txt_friend_username);
            profileUserAvatar = (ImageView) itemView.
                    findViewById(R.id.img_friend_profile_avatar);

        }
    }
}
