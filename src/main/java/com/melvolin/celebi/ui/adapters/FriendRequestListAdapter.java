/*
 * Shows pending friend requests in a RecyclerView, one row per UserEntity in a UserList that the
 * caller passes in and this adapter changes directly. getItemViewType combines a row's position
 * with the error, empty and loading flags inherited from the base class to pick a row kind.
 * onCreateViewHolder inflates a layout for that kind, and onBindViewHolder fills it. Approve and
 * reject taps go to a NotificationRequestListener, which has to be set with
 * setNotificationListener before a user row is tapped. Taps on the error row go to the
 * ErrorListener. The add and clear methods change the list without notifying the RecyclerView
 * themselves.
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
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;

public class FriendRequestListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Backing list shared with the constructor's caller, so every add, remove and clear acts on
     * that same object. If it is null, getItemCount reports zero rows.
     */
    private UserList userList;

    private Activity activity;

    /**
     * Read only when a row's approve or reject view is tapped, not when the row is bound.
     */
    private NotificationRequestListener listener;

    private ErrorListener errorListener;

    public FriendRequestListAdapter(Activity activity, UserList userList) {
        this.userList = userList;
        this.activity = activity;
    }

    /**
     * Unchecked cast, so passing anything other than a UserEntity throws ClassCastException.
     */
    @Override
    public <T> void add(T mc) {
        userList.add((UserEntity) mc);
    }

    @Override
    public <T> void addAll(@Nullable T mcList) {
        // A null argument is ignored. Otherwise it must be a UserList, and each element goes
        // through add, so the same cast applies.
        if (mcList!=null) {
            for (UserEntity mc : (UserList) mcList) {
                add(mc);
            }
        }
    }

    @Override
    public void addItem() {
        // Appends a blank entity. When the loading or error flag is set, getItemViewType renders
        // the last position as that row, so this blank entry gives the row a slot in the count.
        add(new UserEntity());
    }

    @Override
    public void clearItems() {
        // The flags are reset together with the list so that a later refill does not render its
        // last row as loading or error, or every row as empty.
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        userList.clear();
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // Returns null only when the list is missing or empty. A position past the end still
        // throws from the list, and the cast to T is unchecked, so callers must expect a
        // UserEntity.
        if (userList != null && userList.size() > 0)
            return (T) userList.get(position);
        else
        return null;
    }


    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }

    // View types: 0 item, 1 empty, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // Checks run in the order error, empty, loading, item. Example with 5 entries: position 4
        // gives 2 if errorAdded, else 1 if emptyAdded, else 3 if loadingAdded, else 0. Position 2
        // gives 1 whenever emptyAdded is set, because the empty check is not tied to the last
        // position.
        return (userList == null || (position == userList.size() - 1 && errorAdded)) ? 2
                : emptyAdded ? 1
                : (position == userList.size() - 1 && loadingAdded) ? 3
                : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case 0:
                final UserEntity entity = userList.get(position);
                // Both visibility branches are set because a recycled holder keeps whatever the
                // previously bound user left.
                if (entity.isPrivateAccount())
                    ((UserSearchListVH) viewHolder).privateIcon.setVisibility(View.VISIBLE);
                else
                    ((UserSearchListVH) viewHolder).privateIcon.setVisibility(View.GONE);
                String username = "@" + entity.getUsername();
                ((UserSearchListVH) viewHolder).profileUsername.setText(username);
                ((UserSearchListVH) viewHolder).profileFullName.setText(entity.getFullName());

                // Loads the avatar cropped to a circle, showing profile_bg while loading and when
                // the load fails.
                Glide.with(activity)
                        .load(entity.getProfileImageUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_bg)
                                .error(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform())
                        .into(((UserSearchListVH) viewHolder).profileUserAvatar);

                ((UserSearchListVH) viewHolder).approve.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // position is the value captured when this row was bound. remove rebinds
                        // every row, which keeps these captured positions current.
                        listener.onApprove(String.valueOf(entity.getId()), position);
                    }
                });

                ((UserSearchListVH) viewHolder).reject.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        listener.onReject(String.valueOf(entity.getId()), position);
                    }
                });

                // A tap anywhere else on the row opens that user's profile.
                viewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        NavigationUtil.goAnotherUser(activity, entity);
                    }
                });
                break;
            // Types 3 and 2 use the same error layout and EmptyVH, so each case toggles the
            // progress view and the error layout within that holder.
            case 3:
                ((EmptyVH) viewHolder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH) viewHolder).progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                ((EmptyVH) viewHolder).progressView.setVisibility(View.GONE);
                ((EmptyVH) viewHolder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) viewHolder).icon.setImageResource(R.drawable.ic_account_plus_grey600_48dp);
                ((EmptyVH) viewHolder).emptyMessage.setText(R.string.notification_request_list_empty);
                break;
            case 2:
                ((EmptyVH) viewHolder).progressView.setVisibility(View.GONE);
                ((EmptyVH) viewHolder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) viewHolder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH) viewHolder).emptyMessage.setText(R.string.notification_request_list_error);
                // Replaces any click listener left on this recycled view so that a tap reaches the
                // ErrorListener. That listener must have been set by then.
                viewHolder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types 2 and 3 both reach the last branch and share the error layout. Only type 0 uses
        // the request row layout.
        if (viewType==0) {
            View v = inflater.inflate(R.layout.item_notifications, parent, false);
            viewHolder = new UserSearchListVH(v);
        } else if (viewType==1) {
            View v = inflater.inflate(R.layout.item_empty_view, parent, false);
            viewHolder = new EmptyVH(v);
        } else {
            View v = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(v);
        }
        return viewHolder;
    }

    /**
     * Removes the entry at position and refreshes the list. getItem returns null only for an empty
     * list, which is handled just above, so an out-of-range position throws rather than being
     * ignored.
     */
    public void remove(int position) {
        if (userList!=null) {
            if (userList.size() == 0)
                return;
            UserEntity entity = getItem(position);

            if (entity != null) {
                userList.remove(position);
                notifyItemRemoved(position);
                // The full rebind after the removal notice re-captures the positions held by every
                // row's approve and reject listeners. Without it, rows after the removed one would
                // report their old positions.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeLastItem() {
        if (userList!=null) {
            if (userList.size() == 0)
                return;

            int position = userList.size() - 1;
            UserEntity entity = getItem(position);
            if (entity != null) {
                userList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {

    }

    public void setNotificationListener(NotificationRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the user id as a string and the row position captured at bind time,
     * which can be passed to remove.
     */
    public interface NotificationRequestListener {
        void onApprove(String id, int position);
        void onReject(String id, int position);
    }

    static class UserSearchListVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView profileFullName;
        @NonNull
        public final CustomTextView profileUsername;
        @NonNull
        public final ImageView profileUserAvatar;
        @NonNull
        public final ImageView privateIcon;
        @NonNull
        private final ImageView approve;
        @NonNull
        private final ImageView reject;

        /**
         * Looks up each child view once per holder, so binding does not search the view hierarchy
         * again.
         */
        public UserSearchListVH(@NonNull View itemView) {
            super(itemView);
            profileFullName = (CustomTextView) itemView.findViewById(R.id.txt_friend_fullName);
            profileUsername = (CustomTextView) itemView.findViewById(R.id.txt_friend_username);
            profileUserAvatar = (ImageView) itemView.findViewById(R.id.img_friend_profile_avatar);
            privateIcon = (ImageView) itemView.findViewById(R.id.img_private);
            approve = (ImageView) itemView.findViewById(R.id.img_approve);
            reject = (ImageView) itemView.findViewById(R.id.img_reject);
        }
    }
}
