/*
 * Shows a full-screen dialog listing the user's blocked users, fetched from the server as soon as
 * the dialog is built. init sets up the list and its adapter with a loading placeholder and then
 * starts getBlockedUsers. The request's callbacks swap that placeholder for the users, an empty
 * view or an error view with a retry action.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.adapters.BlockedUserListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class BlockedUsersDialog {
    private Activity activity;
    private BlockedUserListAdapter adapter;
    private Dialog dialog;
    /**
     * Holds the most recent non-empty response; it is set only when a request succeeds with at
     * least one user.
     */
    private UserList userList;

    public BlockedUsersDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void getBlockedUsers() {
        VolleyRequests.getBlockedUsers(activity, new ResponseListener<UserList>() {
            @Override
            public void onError(@Nullable String message) {
                // An error message of exactly "100" triggers an immediate new request without
                // changing the list, so the loading view stays up. Any other error replaces it
                // with a retryable error view.
                if(message != null && "100".equals(message)) {
                    getBlockedUsers();
                    return;
                }
                adapter.removeLoadingView();
                // A retry requests the list again and swaps the error view back to the loading
                // view while it waits.
                adapter.setErrorListener(() -> {
                    getBlockedUsers();
                    adapter.removeErrorView();
                    adapter.addLoadingView();
                });
                adapter.addErrorView();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(@Nullable UserList response) {
                adapter.removeLoadingView();
                adapter.notifyDataSetChanged();

                // A null or zero-size response shows the empty view instead of any rows, and
                // userList keeps its previous value.
                if (response == null || response.size() == 0) {
                    adapter.addEmptyView();
                    adapter.notifyDataSetChanged();
                    return;
                }
                userList = response;
                adapter.addAll(userList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_blocked_users);
        dialog.setCancelable(true);

        RecyclerView blockedUserListView = dialog.findViewById(R.id.ryc_blocked_users_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        blockedUserListView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list; rows are added only by a successful response.
        adapter = new BlockedUserListAdapter(activity, new UserList());
        blockedUserListView.setAdapter(adapter);

        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });

        // The loading view is added before the request starts, so the callbacks always have a
        // placeholder to remove.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();

        getBlockedUsers();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Does nothing while the activity is going away; otherwise the dialog fills the screen.
     */
    public void show() {
        boolean isDown = FragmentUtil.isActivityDown(activity);
        if(isDown) return;
        dialog.show();
        assert (dialog.getWindow() != null);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
