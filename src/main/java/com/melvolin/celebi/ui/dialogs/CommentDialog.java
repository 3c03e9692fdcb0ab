/*
 * Shows a full-screen dialog listing the comments on one object, which is an activity when the
 * type code is "500" and a route for any other code, and lets the user post, delete and report
 * comments. The constructor builds the views and starts loading the first page at once, and show()
 * then puts the dialog on screen. The scroll listener and the response callbacks share the paging
 * flags isLoading, isMore, isError and currentPage, which decide when the next page may be
 * requested. Posting and deleting change the adapter and tell the CommentChangeListener straight
 * away, before any server reply arrives. A selection made in the adapter swaps the toolbar for an
 * edit bar, whose delete and report buttons depend on who wrote the selected comments.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CommentEntity;
import com.melvolin.celebi.models.CommentList;
import com.melvolin.celebi.models.RouteCommentEntity;
import com.melvolin.celebi.requests.ActivityCommentPagingRequest;
import com.melvolin.celebi.requests.ActivityCommentReportRequest;
import com.melvolin.celebi.requests.ActivityCommentRequest;
import com.melvolin.celebi.requests.CommentRequest;
import com.melvolin.celebi.requests.RouteCommentReportRequest;
import com.melvolin.celebi.requests.RoutePagingRequest;
import com.melvolin.celebi.ui.adapters.CommentListAdapter;
import com.melvolin.celebi.ui.views.ActionEditText;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Wraps a Dialog rather than extending one, so callers only reach setListener and show.
 */
public class CommentDialog {

    /**
     * Set to true in the static block below, so the null check on the window in show() never
     * throws.
     */
    private final static boolean assertionsOff;
    private final static String TAG = CommentDialog.class.toString();

    static { assertionsOff = true; }

    private Dialog dialog;
    private ActionEditText commentEditText;
    private RecyclerView recyclerView;
    private CustomTextView send;
    private Activity activity;

    /**
     * Called directly on every local post and on every deleted comment, so setListener must run
     * before the user can send or delete.
     */
    private CommentChangeListener listener;

    /**
     * The last page response, held for both comment types because both endpoints return the same
     * entity type.
     */
    private RouteCommentEntity routeComment;
    private CommentListAdapter adapter;
    /**
     * Stays null until a page with results arrives, and then holds only the most recent page. The
     * scroll-to-top checks use it as a test for whether any comments exist.
     */
    @Nullable
    private CommentList commentList;

    /**
     * "500" selects the activity endpoints and request types. Any other value selects the route
     * ones.
     */
    private String commentType;
    /**
     * Sent as text for loading and posting, but parsed with Integer.parseInt for reports, so
     * non-numeric text makes a report pick throw NumberFormatException.
     */
    private String objectId;
    private boolean isOwner;
    private boolean isMustOpenKeyboard;

    /**
     * Offset of the first page, and the only page on which an empty response shows the empty view.
     */
    private final int FIRST_PAGE = 0;

    /**
     * Starts as true because init requests the first page at once, which keeps the scroll listener
     * from asking for that page a second time.
     */
    private boolean isLoading = true;
    /**
     * Copied from each successful response. While it is false, scrolling starts no further loads.
     */
    private boolean isMore = false;
    /**
     * Set on a failed load and cleared only by a later successful one, so scroll loads pause until
     * the error view's retry succeeds.
     */
    private boolean isError = false;

    /**
     * Sent as the offset and raised only after a successful page that reports more, e.g. page 0
     * with isMore true leaves 1, so the next scroll asks for offset 1.
     */
    private int currentPage = FIRST_PAGE;

    /**
     * The map handed over by the adapter's selection callback. Delete and report act on each of
     * its values.
     */
    private Map<Integer, CommentEntity> selectedCommentList;
    private LinearLayout editLayout;
    private ImageView deleteCommentButton, reportCommentButton, closeEditModeButton;
    private LinearLayout toolbar;

    /**
     * Time of the last accepted keyboard send action, used to drop repeats within 1000 ms.
     */
    private long mLastClickTime;

    /**
     * Flipped by the global layout listener so that, while the keyboard is up, the list scrolls to
     * the newest comment on every second layout pass.
     */
    private boolean isKeyboardOpen;

    /**
     * Builds the dialog and requests the first page right away, but does not show it; call
     * setListener and then show.
     */
    public CommentDialog(Activity activity, boolean isOwner, String commentType, String objectId, boolean isMustOpenKeyboard) {
        this.activity = activity;

        this.isOwner = isOwner;
        this.commentType = commentType;
        this.isMustOpenKeyboard = isMustOpenKeyboard;
        this.objectId = objectId;
        init();
    }

    private void init() {

        // The same style serves as both the dialog theme and the window animation.
        dialog = new Dialog(this.activity, R.style.CommentDialog);
        //noinspection ConstantConditions
        dialog.getWindow().getAttributes().windowAnimations = R.style.CommentDialog;
        dialog.setContentView(R.layout.dialog_comment);
        dialog.setCancelable(true);

        commentEditText = (ActionEditText) dialog.findViewById(R.id.et_comment);
        send = (CustomTextView) dialog.findViewById(R.id.txt_send);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.ryc_comment_list);

        editLayout = (LinearLayout) dialog.findViewById(R.id.ly_edit_mode);

        deleteCommentButton = (ImageView) dialog.findViewById(R.id.img_delete);
        reportCommentButton = (ImageView) dialog.findViewById(R.id.img_report);
        closeEditModeButton = (ImageView) dialog.findViewById(R.id.img_close);

        toolbar = (LinearLayout) dialog.findViewById(R.id.ly_toolbar);

        final FrameLayout layout = ((FrameLayout) dialog.findViewById(R.id.rootLayout));
        // Runs on every layout pass of the root, which includes each time the keyboard opens,
        // closes or resizes the window.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int softNavigationBarHeight = 0;
            int softStatusBarHeight = 0;
            // getIdentifier returns 0 when the system has no such dimension, so the bar height
            // then stays 0 in the sum below.
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                softNavigationBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                softStatusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }

            Rect r = new Rect();
            // The visible frame leaves out the area covered by the soft keyboard, so its height
            // shrinks while the keyboard is shown.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            //Calculate the keyboard height
            int keyboardHeight = layout.getRootView().getHeight() - (softStatusBarHeight + softNavigationBarHeight + r.height());
            // E.g. root 1920, status bar 72, navigation bar 144 and visible 1704 give 0, so no
            // keyboard; a visible height of 900 gives 804, so the keyboard is treated as open.
            if (keyboardHeight > 0) {
                // With the keyboard up and comments present, passes alternate: one sets the flag,
                // the next scrolls to position 0 and clears it. Without comments the flag just
                // stays set.
                if (commentList != null && commentList.size() != 0 && isKeyboardOpen) {
                    recyclerView.smoothScrollToPosition(0);
                    isKeyboardOpen = false;
                } else {
                    isKeyboardOpen = true;
                }
            }
        });

        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay on the activity
                // behind the dialog.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(dialog1 -> {

        });

        // Send starts greyed and disabled until the text watcher sees text that passes its checks.
        send.setTextColor(ContextCompat.getColor(activity, R.color.activities_text_light));
        send.setEnabled(false);

        commentEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Position 0 sits at the bottom in this reversed layout, next to the input, so gaining
            // focus brings the newest comment into view.
            if (hasFocus){
                if (commentList != null && commentList.size() != 0) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        commentEditText.setOnEditorActionListener((v, actionId, event) -> {

            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {

                // Ignores a second send action within one second, e.g. actions at 5000 ms and 5600
                // ms produce a single post.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return true;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Unlike the send button, this path checks only for non-zero length and passes the
                // raw text without escapeJava.
                if (commentEditText.getText().length() > 0) {
                    if (commentType.equals("500")) {
                        saveActivityComment(commentEditText.getText().toString());
                    } else {
                        saveRouteComment(commentEditText.getText().toString());
                    }
                }
                // Any send action is reported as handled, even an empty one, so the keyboard does
                // not run its default action.
                handled = true;
            }
            return handled;
        });

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the line count to the current number of lines makes the box grow and
                // shrink with its content.
                commentEditText.setLines(commentEditText.getLineCount());

                if (commentList != null && commentList.size() != 0) {
                    recyclerView.smoothScrollToPosition(0);
                }

                // The button is enabled only when the text is non-empty and ValidationUtil.isEmpty
                // also returns false for it.
                if (s.length() != 0 && !ValidationUtil.isEmpty(s.toString())) {
                    send.setTextColor(ContextCompat.getColor(CommentDialog.this.activity, R.color.colorPrimary));
                    send.setEnabled(true);
                } else {
                    send.setTextColor(ContextCompat.getColor(CommentDialog.this.activity, R.color.activities_text_light));
                    send.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        send.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // escapeJava turns a quote into a backslash and a quote, and a newline into a
                // backslash and n. This escaped form is what is added to the list and sent.
                String escapedText = StringEscapeUtils.escapeJava(commentEditText.getText().toString());

                if (commentType.equals("500")) {
                    saveActivityComment(escapedText);
                } else {
                    saveRouteComment(escapedText);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Reverse layout with stack-from-end puts item 0 at the bottom and fills the list upward,
        // so addFirstItem places a new comment just above the input.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; each loaded page is appended through addAll.
        adapter = new CommentListAdapter(activity, new CommentList());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(selectedList -> {
            selectedCommentList = selectedList;
            // Clearing the flag means the next layout pass with the keyboard up does not scroll,
            // which keeps the selection in view.
            isKeyboardOpen = false;
            if (selectedCommentList.size() != 0) {
                // For the owner of the commented object, delete is always shown. Report is hidden
                // as soon as any selected comment is the user's own, and otherwise stays visible.
                if (isOwner) {
                    for (Map.Entry<Integer, CommentEntity> entry : selectedCommentList.entrySet()) {
                        if (entry.getValue().getUser().getId() == App.getUser_2().getId()) {
                            deleteCommentButton.setVisibility(View.VISIBLE);
                            reportCommentButton.setVisibility(View.GONE);
                            break;
                        } else {
                            deleteCommentButton.setVisibility(View.VISIBLE);
                            reportCommentButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // For other users the buttons follow the mix: only own comments shows delete,
                    // only others' shows report, and e.g. 2 own and 1 other hides both.
                    int owner = 0, other = 0;
                    for (Map.Entry<Integer, CommentEntity> entry : selectedCommentList.entrySet()) {
                        if (entry.getValue().getUser().getId() == App.getUser_2().getId()) {
                            owner++;
                        } else other++;
                    }

                    if (owner != 0 && other == 0) {
                        deleteCommentButton.setVisibility(View.VISIBLE);
                        reportCommentButton.setVisibility(View.GONE);
                    } else if (owner != 0 && other != 0) {
                        deleteCommentButton.setVisibility(View.GONE);
                        reportCommentButton.setVisibility(View.GONE);
                    } else if (owner == 0 && other != 0) {
                        deleteCommentButton.setVisibility(View.GONE);
                        reportCommentButton.setVisibility(View.VISIBLE);
                    }

                }

                // Edit mode replaces the toolbar until the close button's handler restores it.
                editLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            } else {
                // An empty selection leaves edit mode through the close button's own handler.
                closeEditModeButton.performClick();
            }

        });

        closeEditModeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                editLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                // Clearing the adapter's selection and refreshing removes the highlight from every
                // row.
                adapter.clearSelectedItems();
                adapter.notifyDataSetChanged();
            }
        });

        reportCommentButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Picking a reason sends one report request for each selected comment.
                ReportListDialog dialog = new ReportListDialog(activity, activity.getLayoutInflater());
                dialog.setListener(reportTypeId -> {
                    for (Map.Entry<Integer, CommentEntity> entry : selectedCommentList.entrySet()) {
                        if (commentType.equals("500")) {
                            sendActivityCommentReport(entry.getValue().getId(), Integer.parseInt(objectId), reportTypeId);
                        } else {
                            sendRouteCommentReport(entry.getValue().getId(), Integer.parseInt(objectId), reportTypeId);
                        }
                    }
                    // The requests already hold their comment ids, so the selection can be cleared
                    // right after they are sent.
                    closeEditModeButton.performClick();
                    FirebaseLogUtil.event("comment_report_clicked");
                });
                dialog.show();
            }
        });

        deleteCommentButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Each comment leaves the adapter at once, without waiting for the server, and the
                // listener is called once per comment with the list as it stands after that
                // removal.
                for (Map.Entry<Integer, CommentEntity> entry : selectedCommentList.entrySet()) {
                    if (commentType.equals("500")) {
                        deleteActivityComment(String.valueOf(entry.getValue().getId()));
                    } else {
                        deleteRouteComment(String.valueOf(entry.getValue().getId()));
                    }
                    adapter.removeItem(entry.getValue());
                    listener.onDeleteComment(adapter.getCommentList());
                }
                FirebaseLogUtil.event("comment_delete_clicked");
                // Leaves edit mode after the loop, so the selection map is not cleared while it is
                // being iterated.
                closeEditModeButton.performClick();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                int totalItemCount = layoutManager.getItemCount();
                // Adding 1 turns the index into a count, e.g. 20 items with index 19 visible gives
                // 20 >= 20, so the next page loads.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading) {
                    if (isMore) {
                        if (lastVisibleItem >= totalItemCount) {
                            Log.d("Scroll Listener", "onScrolled: " + currentPage);

                            // Set before the post so that scroll events arriving before the
                            // runnable runs do not queue another load.
                            isLoading = true;
                            // Deferred with post because RecyclerView does not allow adapter
                            // changes from inside a scroll callback.
                            recyclerView.post(() -> {
                                adapter.addLoadingView();
                                adapter.notifyDataSetChanged();

                                if (commentType.equals("500")) {
                                    // currentPage is read when the runnable runs and already
                                    // points at the next offset after the last success.
                                    getActivityComments(objectId, currentPage);
                                } else {
                                    getRouteComments(objectId, currentPage);
                                }

                                // isLoading is already set before the post, so scroll events
                                // that arrive before then do not queue another load.
                                isLoading = true;
                            });
                        }
                    }
                }
            }
        });

        // The loading row is shown before the first request, and each success callback removes it
        // again.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();

        if (commentType.equals("500")) {
            getActivityComments(objectId, currentPage);
        } else {
            getRouteComments(objectId, currentPage);
        }

        commentEditText.requestFocus();

        // Forces the keyboard open when the caller wants typing to start immediately, for example
        // from a comment button.
        if (isMustOpenKeyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Requests one page of route comments, using pageCount as the offset. Its callbacks update the
     * paging flags that the scroll listener checks.
     */
    private void getRouteComments(String routeId, final int pageCount) {
        RoutePagingRequest request = new RoutePagingRequest();
        request.setOffset(pageCount);
        request.setRouteId(routeId);

        VolleyRequests.getRouteComments(activity, request, new ResponseListener<RouteCommentEntity>() {
            @Override
            public void onSuccess(@NonNull RouteCommentEntity response) {

                routeComment = response;

                // The loading row is removed before the results are appended so that it does not
                // end up between old and new comments.
                adapter.removeLoadingView();
                adapter.notifyDataSetChanged();

                // When a response has no results, the empty view appears only on the first page,
                // and isMore and currentPage keep their previous values.
                if (routeComment != null && routeComment.getResults() != null) {
                    commentList = response.getResults();

                    adapter.addAll(commentList);

                    isMore = routeComment.isMore();

                    if (isMore) {
                        currentPage++;
                    }
                } else {
                    if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                }

                // One refresh covers both the appended page and the empty view.
                adapter.notifyDataSetChanged();

                // Clearing both flags lets the scroll listener ask for the next page again.
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    // Code "100" retries the same page without showing an error. Any other code,
                    // or null, shows the error row.
                    if ("100".equals(errorCode)) {
                        getRouteComments(routeId, currentPage);
                        return;
                    }
                }

                adapter.removeLoadingView();
                adapter.addErrorView();
                adapter.notifyDataSetChanged();

                // Tapping the error row swaps it for the loading row and requests the same page
                // again; isError stays set until that request succeeds.
                adapter.setErrorListener(() -> {
                    adapter.removeErrorView();

                    adapter.addLoadingView();

                    isLoading = true;

                    adapter.notifyDataSetChanged();

                    getRouteComments(routeId, currentPage);

                });

                isError = true;
                isLoading = false;
            }
        });
    }

    /**
     * Mirrors getRouteComments against the activity endpoint. Here a "100" retry also requires the
     * type code to be "500".
     */
    private void getActivityComments(String activityId, final int pageCount) {

        final ActivityCommentPagingRequest request = new ActivityCommentPagingRequest();
        request.setOffset(pageCount);
        request.setActivityId(activityId);

        VolleyRequests.getActivityComments(activity, request, new ResponseListener<RouteCommentEntity>() {
            @Override
            public void onSuccess(@NonNull RouteCommentEntity response) {

                routeComment = response;

                adapter.removeLoadingView();
                adapter.notifyDataSetChanged();

                if (routeComment != null && routeComment.getResults() != null) {
                    commentList = response.getResults();

                    adapter.addAll(commentList);

                    isMore = routeComment.isMore();

                    if (isMore) {
                        currentPage++;
                    }
                } else {
                    if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                }

                adapter.notifyDataSetChanged();

                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode) && commentType.equals("500")) {
                        getActivityComments(activityId, currentPage);
                        return;
                    }
                }

                adapter.removeLoadingView();
                adapter.addErrorView();
                adapter.notifyDataSetChanged();

                adapter.setErrorListener(() -> {
                    adapter.removeErrorView();

                    adapter.addLoadingView();

                    isLoading = true;

                    adapter.notifyDataSetChanged();

                    getActivityComments(activityId, currentPage);

                });

                isError = true;
                isLoading = false;
            }
        });
    }

    /**
     * Shows the comment at once, clears the input and sends it afterwards, so the list does not
     * wait for the server.
     */
    private void saveActivityComment(final String text) {
        final ActivityCommentRequest request = new ActivityCommentRequest();
        request.setActivityId(objectId);
        request.setCommentText(text);

        // Stamps the local entry with the current time formatted in GMT, which is then converted
        // by SupportUtil.changeFormat.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        String responseDate = SupportUtil.changeFormat(dateFormat.format(date));

        // The listener and the adapter each get their own CommentEntity instance built from the
        // same values.
        listener.onAddComment(new CommentEntity(responseDate, text, App.getUser_2()));
        adapter.addFirstItem(new CommentEntity(responseDate, text, App.getUser_2()));
        adapter.notifyDataSetChanged();

        // Clearing the text fires the text watcher, which disables the send button again.
        commentEditText.setText("");
        recyclerView.smoothScrollToPosition(0);

        // Success needs no work because the entry is already in the list. On another error a toast
        // appears and the entry stays in place.
        VolleyRequests.saveActivityComment(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onError(String errorCode) {
                // Code "100" sends the same request again with the refreshed token.
                if ("100".equals(errorCode)) {
                    // Passing this reuses the same callback, so every further "100" sends the
                    // request again.
                    VolleyRequests.saveActivityComment(activity, request, this);
                    return;
                }

                Toast.makeText(activity, R.string.comment_box_failed_sent, Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Route counterpart of saveActivityComment, with the same local-first order, sent through
     * saveComment.
     */
    private void saveRouteComment(final String text) {
        final CommentRequest request = new CommentRequest();
        request.setRouteId(objectId);
        request.setCommentText(text);

        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        String responseDate = SupportUtil.changeFormat(dateFormat.format(date));

        listener.onAddComment(new CommentEntity(responseDate, text, App.getUser_2()));
        adapter.addFirstItem(new CommentEntity(responseDate, text, App.getUser_2()));
        adapter.notifyDataSetChanged();

        commentEditText.setText("");
        recyclerView.smoothScrollToPosition(0);

        VolleyRequests.saveComment(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onError(String errorCode) {
                // Same retry path as for activity comments: the same request again.
                if ("100".equals(errorCode)) {
                    VolleyRequests.saveComment(activity, request, this);
                    return;
                }

                Toast.makeText(activity, R.string.comment_box_failed_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removal has already happened in the adapter, so success is ignored; "100" calls the whole
     * method again and other errors are dropped.
     */
    private void deleteActivityComment(@NonNull String commentId) {
        VolleyRequests.deleteActivityComment(activity, commentId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean response) {

            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        deleteActivityComment(commentId);
                    }
                }
            }
        });
    }

    /**
     * Route counterpart of deleteActivityComment, with the same retry on "100".
     */
    private void deleteRouteComment(@NonNull String commentId) {
        VolleyRequests.deleteRouteComment(activity, commentId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(@Nullable Boolean response) {

            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        deleteRouteComment(commentId);
                    }
                }
            }
        });
    }

    /**
     * The objectId parameter hides the String field and carries the parsed number.
     */
    private void sendActivityCommentReport(final int commentId, final int objectId, final int reportType) {
        final ActivityCommentReportRequest request = new ActivityCommentReportRequest();
        request.setCommentId(commentId);
        request.setActivityId(objectId);
        request.setReportType(reportType);

        VolleyRequests.sendCommentReport(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onError(String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        // Builds a new request with the same three values on each "100" retry.
                        // Other errors end without any message.
                        sendActivityCommentReport(commentId, objectId, reportType);
                    }
                }
            }
        });
    }

    /**
     * Route counterpart of sendActivityCommentReport, sent through the route report endpoint.
     */
    private void sendRouteCommentReport(final int commentId, final int objectId, final int reportType) {
        final RouteCommentReportRequest request = new RouteCommentReportRequest();
        request.setCommentId(commentId);
        request.setRouteId(objectId);
        request.setReportType(reportType);

        VolleyRequests.sendRouteCommentReport(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onError(String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        sendRouteCommentReport(commentId, objectId, reportType);
                    }
                }
            }
        });
    }

    public void setListener(CommentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when FragmentUtil.isActivityDown reports the activity as down, so no dialog is
     * attached to it.
     */
    public void show() {

        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();
        //noinspection ConstantConditions
        if (!assertionsOff && window == null) {
            throw new AssertionError();
        }
        else {
            // The layout is set after show so the window fills the screen instead of using the
            // theme's default size.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * onAddComment fires once per locally added comment before the server replies. onDeleteComment
     * fires once per removed comment and carries the adapter's list after that removal.
     */
    public interface CommentChangeListener {
        void onAddComment(CommentEntity comment);

        void onDeleteComment(CommentList commentList);
    }

    public interface DialogListener {
        void onPositive();
    }
}
