/*
 * Backs a RecyclerView of user search results held in a UserList. Each row shows a user with a
 * follow button, and the list can end in an empty, error or loading row chosen from flags kept in
 * BaseRecyclerViewAdapter. getItemViewType picks the row type, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. Follow, request and unfollow taps change the
 * UserEntity at once and redraw the button through toggleButtonState, and each request's callback
 * rolls the change back. setQuery and setErrorListener should be called before the empty or error
 * row is bound.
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
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.FollowRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;

import java.util.Locale;

public class UserSearchListAdapter extends BaseRecyclerViewAdapter {

    /**
     * The same list object the caller passed in; add, addAll, removeLastItem and clearItems change
     * it in place.
     */
    private UserList userList;
    /**
     * Context for inflating colors, toasts, the unfollow dialog, FollowRequests and navigation.
     */
    private Activity activity;
    private RequestManager glide;
    /**
     * Search text put into the empty-result message; stays null until setQuery is called.
     */
    private String query;
    /**
     * Called when the error row is tapped, with no null check, so it must be set before then.
     */
    private BaseRecyclerViewAdapter.ErrorListener errorListener;

    public UserSearchListAdapter(Activity activity, RequestManager glide, UserList userList) {
        this.userList = userList;
        this.activity = activity;
        this.glide = glide;
    }

    @Override
    public void addItem() {
        // Appends a blank UserEntity, which gives a footer row (error, empty or loading) a last
        // position to occupy; removeLastItem can take it off again.
        add(new UserEntity());
    }

    @Override
    public <T> void add(T item) {
        // Unchecked cast: anything but a UserEntity throws ClassCastException. No notify method is
        // called here, so the caller refreshes the view itself.
        userList.add((UserEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T itemList) {
        if (itemList != null) {
            // A null argument is ignored; a non-null one must be a UserList, whose entries are
            // appended one at a time through add.
            for (UserEntity result : (UserList) itemList) {
                add(result);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (userList != null) {
            // Checks run in order: an error flag wins on the last row, then emptyAdded turns every
            // row into the empty row, then a loading flag applies to the last row. Example: with 5
            // entries and loadingAdded set, positions 0 to 3 give 0 and position 4 gives 3; if
            // emptyAdded is also set, all five give 1.
            if (position == userList.size() - 1 && errorAdded) {
                return 2;
            } else if (emptyAdded) {
                return 1; //listede hiç kullanıcı yoksa
            } else if (position == userList.size() - 1 && loadingAdded) {
                return 3;
            } else return 0;
        }
        // Only reached with a null list, where getItemCount reports 0 rows anyway.
        return 2;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 gets the user row and type 1 the search empty layout; types 2 and 3 share the
        // error layout, and binding decides whether its error part or its progress view shows.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_users, parent, false);
            viewHolder = new UserSearchListVH(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_search_empty_view, parent, false);
            viewHolder = new EmptyVH(view);
        } else {
            View view = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final UserEntity entity = userList.get(position);
                String userName = "@" + entity.getUsername();
                final UserSearchListVH userSearchListVH = (UserSearchListVH) holder;
                userSearchListVH.profileUsername.setText(userName);
                userSearchListVH.profileFullName.setText(entity.getFullName());

                if (entity.isPrivateAccount())
                    userSearchListVH.privateIcon.setVisibility(View.VISIBLE);
                else userSearchListVH.privateIcon.setVisibility(View.GONE);

                // Glide first shows a thumbnail at half the full size, uses profile_bg while
                // loading and on failure, and crops the avatar to a circle.
                glide.load(entity.getProfileImageUrl())
                        .thumbnail(0.5f)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.profile_bg)
                                .error(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform())
                        .into(userSearchListVH.profileUserAvatar);

                userSearchListVH.buttonFollow.setVisibility(View.VISIBLE);

                // The position is stored on the button so the click handler reads it back and
                // fetches the entity from userList at click time.
                userSearchListVH.buttonFollow.setTag(position);
                toggleButtonState(userSearchListVH, entity);

                userSearchListVH.buttonFollow.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        final int position = (int) v.getTag();
                        final UserEntity clickedUser = userList.get(position);
                        final FollowRequests fr = new FollowRequests(activity);

                        // Not following: either send a follow or withdraw a pending request. The
                        // entity changes before the server answers; each callback here shows an
                        // error toast, restores the earlier flags and redraws the button.
                        if (!clickedUser.isFollowing()) {
                            //takip isteği gönderilmemişse gönder
                            if (!clickedUser.isFollowRequestSended()) {
                                fr.followUser(String.valueOf(clickedUser.getId()), () -> {
                                    Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                    clickedUser.setFollowing(false);
                                    clickedUser.setFollowRequestSended(false);
                                    toggleButtonState((UserSearchListVH) holder, clickedUser);
                                });

                                if (!clickedUser.isPrivateAccount()) {
                                    //eğer hesap gizli değilse takip ediyordur
                                    clickedUser.setFollowing(true);
                                } else {
                                    //hesap gizli takip isteği gönderiyordur
                                    clickedUser.setFollowRequestSended(true);
                                }
                                //takip isteği gönderilmişse geri çek
                            } else {
                                // The flag is cleared right after the withdraw call starts, and
                                // the callback sets it back to true.
                                fr.cancelRequest(String.valueOf(clickedUser.getId()), () -> {
                                    Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                    clickedUser.setFollowRequestSended(true);
                                    toggleButtonState((UserSearchListVH) holder, clickedUser);
                                });
                                clickedUser.setFollowRequestSended(false);
                            }
                            // Redraws the button from the optimistic state; the return keeps the
                            // unfollow dialog below from opening.
                            toggleButtonState((UserSearchListVH) holder, clickedUser);
                            return;
                        }

                        //takip ediyorsan bırak
                        //bir uyarı popupından geçir
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        builder.setTitle(activity.getString(R.string.unfollow_user));
                        builder.setMessage(String.format(activity.getString(R.string.stop_following), clickedUser.getFullName()));
                        builder.setNegativeButton(activity.getString(R.string.no), null);
                        // Nothing changes until Yes is pressed; then following is cleared and the
                        // button redrawn before unFollowUser is sent, and its callback sets
                        // following back to true.
                        builder.setPositiveButton(R.string.yes, (dialog, which) -> {

                            clickedUser.setFollowing(false);
                            toggleButtonState((UserSearchListVH) holder, clickedUser);
                            //takipten çıkma isteğini gönder
                            new FollowRequests(activity).unFollowUser(String.valueOf(clickedUser.getId()), () -> {
                                Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                clickedUser.setFollowing(true);
                                toggleButtonState((UserSearchListVH) holder, clickedUser);
                            });
                        });
                        builder.create().show();
                    }
                });

                // Tapping the rest of the row opens the profile of the entity bound here.
                userSearchListVH.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        NavigationUtil.goAnotherUser(activity, entity);
                    }
                });
                break;

            case 1:
                final EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(R.drawable.ic_account_multiple_grey600_48dp);
                // Formats the query from setQuery into the message using the device's default
                // locale.
                emptyVH.emptyMessage.setText(String.format(Locale.getDefault(), activity.getString(R.string.user_search_list_empty), query));
                break;

            case 2:
                final EmptyVH errorVH = (EmptyVH) holder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.user_search_list_error);

                // The whole error row acts as a retry button that forwards to errorListener.
                errorVH.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
                break;

            case 3:
                final EmptyVH loadingVH = (EmptyVH) holder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Takipten çıkarken takip et butonu vs. durum ayarlamaları
     *
     */
    private void toggleButtonState(@NonNull UserSearchListVH userSearchListVH, UserEntity entity) {
        // Three looks: following, requested and plain follow. Following is checked first, so a
        // request flag left true has no effect while following.
        if (entity.isFollowing()) {
            userSearchListVH.buttonFollow.setBackgroundResource(R.drawable.button_following);
            userSearchListVH.buttonFollow.setText(R.string.button_following);
            userSearchListVH.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.following_button_text_color));
            return;
        }
        if (!entity.isFollowRequestSended()) {
            userSearchListVH.buttonFollow.setBackgroundResource(R.drawable.button_another_follow);
            userSearchListVH.buttonFollow.setText(R.string.another_button_follow);
            userSearchListVH.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.follow_button_text_color));
        } else {
            userSearchListVH.buttonFollow.setBackgroundResource(R.drawable.button_following);
            userSearchListVH.buttonFollow.setText(R.string.button_requested);
            userSearchListVH.buttonFollow.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        // Returns null for a null or empty list; otherwise the entry is cast unchecked to the
        // caller's expected type.
        if (userList != null && userList.size() > 0) {
            return (T) userList.get(position);
        }
        return null;
    }

    @Override
    public void removeLastItem() {
        // Drops the trailing entry, such as a blank one from addItem, and notifies only that one
        // removal.
        if (userList == null) return;
        if (userList.size() == 0) return;
        int position = userList.size() - 1;
        UserEntity entity = getItem(position);
        if (entity != null) {
            userList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void clearItems() {
        // Resets all footer flags and empties the list but calls no notify method, so the caller
        // must refresh the view afterwards.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        userList.clear();
    }

    /**
     * Holds one user row's views, found once in item_users when the holder is created.
     */
    static class UserSearchListVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView profileFullName;
        @NonNull
        public final CustomTextView profileUsername;
        @NonNull
        public final ImageView profileUserAvatar;
        @NonNull
        public final Button buttonFollow;
        @NonNull
        public final ImageView privateIcon;

        public UserSearchListVH(@NonNull View itemView) {
            super(itemView);

            profileFullName = itemView.findViewById(R.id.txt_friend_fullName);
            profileUsername = itemView.findViewById(R.id.txt_friend_username);
            profileUserAvatar = itemView.findViewById(R.id.img_friend_profile_avatar);
            buttonFollow = itemView.findViewById(R.id.btn_follow);
            privateIcon = itemView.findViewById(R.id.img_private);
        }
    }
}
