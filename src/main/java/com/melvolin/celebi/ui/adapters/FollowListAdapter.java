/*
 * Lists users with a follow button on each row, plus status rows for empty, error and loading
 * states, on pages chosen by pageType. add, addAll and clearItems change the list passed in.
 * getItemViewType combines the list size with the base-class emptyAdded, errorAdded and
 * loadingAdded flags. A follow tap updates the UserEntity and redraws the button at once, then
 * sends the request through FollowRequests. The callback given to each request shows an error
 * toast and restores the previous flags. The empty-row text and icon come from setEmptyMessage and
 * setEmptyIcon.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.FollowRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;

import java.util.List;

public class FollowListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used for colours, dialogs, toasts, API requests and navigation.
     */
    private Activity activity;
    private RequestManager glide;
    private List<UserEntity> userList;
    /**
     * pageType picks the status text. emptyMessage and emptyIcon are resource ids that stay 0
     * until their setters run.
     */
    private int pageType, emptyMessage, emptyIcon;

    public FollowListAdapter(Activity activity, RequestManager glide, List<UserEntity> userList, int pageType) {
        this.userList = userList;
        this.activity = activity;
        this.pageType = pageType;
        this.glide = glide;
    }

    /**
     * Row taps are wired in onBindViewHolder instead, so this listener is not stored.
     */
    @Override
    public void setItemListener(ItemListener listener) {
    }

    /**
     * Error rows here get no retry handler, so this listener is not stored.
     */
    @Override
    public void setErrorListener(ErrorListener listener) {
    }

    /**
     * Three looks: following takes priority; otherwise a user not yet requested gets the follow
     * style, and a pending request shows the requested label on the following background.
     */
    private void toggleButtonState(@NonNull FriendListVH userViewHolder, UserEntity entity) {
        // Check state of button to set a style of button
        if (entity.isFollowing()) {
            userViewHolder.buttonFollow.setBackgroundResource(R.drawable.button_following);
            userViewHolder.buttonFollow.setText(R.string.button_following);
            userViewHolder.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.following_button_text_color));
        } else if (!entity.isFollowRequestSended()) {
            userViewHolder.buttonFollow.setBackgroundResource(R.drawable.button_another_follow);
            userViewHolder.buttonFollow.setText(R.string.another_button_follow);
            userViewHolder.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.follow_button_text_color));
        } else {
            userViewHolder.buttonFollow.setBackgroundResource(R.drawable.button_following);
            userViewHolder.buttonFollow.setText(R.string.button_requested);
            userViewHolder.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    @Override
    public <T> void add(T t) {
        userList.add((UserEntity) t);
    }

    @Override
    public <T> void addAll(@Nullable T t) {
        if (t == null)
            return;
        // Null input is ignored. Any other value must be a UserList, and each entity goes through
        // add.
        for (UserEntity entity : (UserList) t)
            add(entity);
    }

    @Override
    public void addItem() {
        add(new UserEntity());
    }

    @Override
    public void clearItems() {
        // Resets the status flags along with the data. No notify call is made here, so the caller
        // must refresh the view.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        userList.clear();
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        if (userList != null && userList.size() > 0)
            return (T) userList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (userList != null)
            return userList.size();
        return 0;
    }

    // View types: 0 item, 1 empty, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // The order differs from the venue adapter. An error on the last row comes first, then
        // emptyAdded turns every row into kind 1 before loading is checked, so loading shows only
        // while emptyAdded is clear. A null list gives 2. For example, with four users and only
        // loadingAdded set, position 3 is kind 3 and the others are kind 0.
        if (userList != null)
            if (position == userList.size() - 1 && errorAdded)
                return 2;
            else if (emptyAdded)
                return 1;
            else if (position == userList.size() - 1 && loadingAdded)
                return 3;
            else
                return 0;
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int TYPE = getItemViewType(position);
        switch (TYPE) {
            case 1:
                EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);

                // Page types: 1001 followers, 1000 following, 1002 likes
                if (pageType == 1001 || pageType == 1000 || pageType == 1002) {
                    emptyVH.emptyMessage.setText(emptyMessage);
                    emptyVH.icon.setImageResource(emptyIcon);
                }
                break;
            case 2:
                EmptyVH errorVH = (EmptyVH) holder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);

                if (pageType == 1001) {
                    errorVH.emptyMessage.setText(R.string.follower_list_error);
                } else if (pageType == 1000) {
                    errorVH.emptyMessage.setText(R.string.following_list_error);
                } else if (pageType == 1002) {
                    errorVH.emptyMessage.setText(R.string.liked_user_list_error);
                }
                break;
            case 3:
                EmptyVH loadingVH = (EmptyVH) holder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
            case 0:
                // Without a signed-in user the row is left unbound and keeps whatever a recycled
                // holder last showed.
                if (App.getUser_2() == null) {
                    return;
                }
                int userId = App.getUser_2().getId();
                final UserEntity entity = userList.get(position);

                // Prefixes '@', so the username sam shows as @sam.
                String username = '@' + entity.getUsername();
                FriendListVH userItemVH = (FriendListVH) holder;
                userItemVH.profileUsername.setText(username);
                userItemVH.profileFullName.setText(entity.getFullName());
                if (entity.isPrivateAccount()) {
                    userItemVH.privateIcon.setVisibility(View.VISIBLE);
                } else {
                    userItemVH.privateIcon.setVisibility(View.GONE);
                }

                // Loads the avatar cropped to a circle, showing profile_bg while it loads and if
                // the load fails.
                glide.load(entity.getProfileImageUrl()).apply(new RequestOptions().placeholder(R.drawable.profile_bg).error(R.drawable.profile_bg)).apply(RequestOptions.circleCropTransform()).into(userItemVH.profileUserAvatar);
                // Only other users get a follow button and a tap-through to their profile.
                if (userId != entity.getId()) {
                    userItemVH.buttonFollow.setVisibility(View.VISIBLE);
                    // Stores the position as a tag, so the click handler reads the list index from
                    // the view at tap time.
                    userItemVH.buttonFollow.setTag(position);
                    toggleButtonState(userItemVH, entity);
                    userItemVH.buttonFollow.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // Fetches the entity again from the tagged position; this local
                            // shadows the entity captured at bind time.
                            int position = (int) view.getTag();
                            UserEntity entity = userList.get(position);
                            FollowRequests apiRequests = new FollowRequests(activity);
                            // If not following, either send a follow request or cancel the pending
                            // one. If already following, ask for confirmation before unfollowing.
                            if (!entity.isFollowing()) {
                                if (!entity.isFollowRequestSended()) {
                                    apiRequests.followUser(String.valueOf(entity.getId()), () -> {
                                        Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                        entity.setFollowing(false);
                                        entity.setFollowRequestSended(false);
                                        FollowListAdapter.this.toggleButtonState((FriendListVH) holder, entity);
                                    });
                                    FirebaseLogUtil.event("follow_clicked");
                                    // These flags are set right after the request call, without
                                    // waiting on its result. Public accounts become followed at
                                    // once, while private ones only become requested.
                                    if (!entity.isPrivateAccount()) {
                                        entity.setFollowing(true);
                                    } else {
                                        entity.setFollowRequestSended(true);
                                    }
                                } else {
                                    apiRequests.cancelRequest(String.valueOf(entity.getId()), () -> {
                                        Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                        entity.setFollowRequestSended(true);
                                        FollowListAdapter.this.toggleButtonState((FriendListVH) holder, entity);
                                    });
                                    FirebaseLogUtil.event("friend_request_cancelled");
                                    entity.setFollowRequestSended(false);
                                }
                                // Redraws the button from the updated flags after either the
                                // follow branch or the cancel branch.
                                FollowListAdapter.this.toggleButtonState((FriendListVH) holder, entity);
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setTitle(activity.getString(R.string.unfollow_user));
                                alertDialogBuilder.setMessage(String.format(activity.getString(R.string.stop_following), entity.getFullName()));
                                alertDialogBuilder.setNegativeButton(activity.getString(R.string.no), null);
                                // On yes, the entity and button switch to not-following before the
                                // unfollow request is sent. The request callback switches them
                                // back and shows an error toast.
                                alertDialogBuilder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                                    entity.setFollowing(false);
                                    FollowListAdapter.this.toggleButtonState((FriendListVH) holder, entity);
                                    FollowRequests apiRequests1 = new FollowRequests(activity);
                                    apiRequests1.unFollowUser(String.valueOf(entity.getId()), () -> {
                                        Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                        entity.setFollowing(true);
                                        FollowListAdapter.this.toggleButtonState((FriendListVH) holder, entity);
                                    });
                                    FirebaseLogUtil.event("notification_unfollow_click");
                                });
                                alertDialogBuilder.create().show();
                            }
                        }
                    });
                    ((FriendListVH) holder).itemView.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // Reads the signed-in user again at tap time. A tap on the user's own
                            // row does nothing, and any other row opens that user's profile.
                            int userId = App.getUser_2().getId();
                            if (userId == entity.getId()) {
                                return;
                            }
                            NavigationUtil.goAnotherUser(activity, entity);
                        }
                    });
                } else {
                    // For the signed-in user's own row, the button is hidden and the row's click
                    // listener is cleared, so a recycled view keeps none from another user.
                    userItemVH.buttonFollow.setVisibility(View.GONE);
                    userItemVH.itemView.setOnClickListener(null);
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Kind 0 is a user row and kind 1 uses the empty layout. Kinds 2 and 3 share the error
        // layout, whose spinner shows the loading state.
        if (viewType == 0) {
            final View itemView = inflater.inflate(R.layout.item_users, parent, false);
            return new FriendListVH(itemView);
        } else if (viewType == 1) {
            final View itemView = inflater.inflate(R.layout.item_empty_view, parent, false);
            return new EmptyVH(itemView);
        } else {
            final View itemView = inflater.inflate(R.layout.item_error_view, parent, false);
            return new EmptyVH(itemView);
        }
    }

    /**
     * Removes the final entry and notifies that single position. A null or empty list is left
     * alone.
     */
    @Override
    public void removeLastItem() {
        if (userList == null || userList.size() == 0)
            return;
        final int position = userList.size() - 1;
        if (getItem(position) != null) {
            //Remove item from list
            userList.remove(position);
            //Notifying UI
            notifyItemRemoved(position);
        }
    }

    /**
     * Takes a string resource id shown on empty rows for the followers, following and likes page
     * types; the icon comes from setEmptyIcon.
     */
    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    /**
     * Holds one user row: avatar, private-account badge, username, full name and follow button.
     */
    static class FriendListVH extends RecyclerView.ViewHolder {

        public ImageView profileUserAvatar;
        public ImageView privateIcon;
        public CustomTextView profileUsername;
        public CustomTextView profileFullName;
        public Button buttonFollow;

        public FriendListVH(@NonNull View v) {
            super(v);
            privateIcon = v.findViewById(R.id.img_private);
            profileFullName = v.findViewById(R.id.txt_friend_fullName);
            profileUsername = v.findViewById(R.id.txt_friend_username);
            profileUserAvatar = v.findViewById(R.id.img_friend_profile_avatar);
            buttonFollow = v.findViewById(R.id.btn_follow);
        }
    }
}
