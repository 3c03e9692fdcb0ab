package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.ToDoEntity;
import com.melvolin.celebi.models.ToDoList;
import com.melvolin.celebi.models.ToDoPagingEntity;
import com.melvolin.celebi.requests.ToDoRequest;
import com.melvolin.celebi.requests.UpdateRouteToDoRequest;
import com.melvolin.celebi.ui.adapters.ToDoListAdapter;
import com.melvolin.celebi.ui.dialogs.LanguageDialog;
import com.melvolin.celebi.ui.dialogs.ToDoDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.DividerItemDecoration;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.lang.reflect.Type;

public class DoListActivity extends AppCompatActivity {

    /**
     * True from the edit click until a save starts or a back press is confirmed; onBackPressed
     * checks it to decide whether to prompt before leaving.
     */
    private boolean isEditMode;
    private RecyclerView recyclerView;
    private ToDoListAdapter adapter;
    private LinearLayout emptyLayout;
    private ImageView addTodo, editTodo, addLanguage;
    private DividerItemDecoration itemDecoration;

    /**
     * Paging flags. isLoading starts true because onCreate sends the first request at once, and
     * the scroll listener asks for the next page only when isLoading and isError are false and
     * isMore is true.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * Set once a page response with results arrives; the edit button ignores clicks until then.
     */
    private boolean isLoadPage;
    private final int FIRST_PAGE = 0;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Every item loaded so far in all languages, while the adapter holds only the current
     * language's items. It stays null until the first successful page, and it is the list that
     * language switching filters and updateRoute sends.
     */
    private ToDoList toDoList;
    private String languageCode;
    /**
     * Offset of the next page to request; it only moves forward on a non-empty page that reports
     * more, and refresh sets it back to FIRST_PAGE.
     */
    private int currentPage = FIRST_PAGE;
    private boolean isRefreshing = false;

    private void getRouteToDoList(final String routeId, final int offset) {
        ToDoRequest toDoRequest = new ToDoRequest();
        toDoRequest.setOffset(offset);
        toDoRequest.setRouteId(routeId);
        toDoRequest.setLanguageCode(languageCode);

        VolleyRequests.getRouteToDoList(this, toDoRequest, new ResponseListener<ToDoPagingEntity>() {
            @Override
            public void onError(@Nullable String error) {
                // Error "100" repeats the same request with no limit and leaves the flags as they
                // are, so isLoading stays true meanwhile.
                if (error != null && "100".equals(error)) {
                    getRouteToDoList(routeId, offset);
                } else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.removeLoadingView();
                        adapter.addErrorView();
                        adapter.notifyDataSetChanged();

                        // Tapping the retry row requests the same offset again and swaps the retry
                        // row for a loading row.
                        adapter.setErrorListener(() -> {
                            getRouteToDoList(routeId, offset);
                            adapter.removeErrorView();
                            adapter.addLoadingView();
                        });
                    }
                    isError = true;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(@Nullable ToDoPagingEntity response) {
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                if (response != null && response.getResults() != null) {
                    isLoadPage = true;
                    // The previous divider is removed before a new one is added, so only one is
                    // attached.
                    if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
                    itemDecoration = new DividerItemDecoration(DoListActivity.this, R.drawable.item_divider);
                    recyclerView.addItemDecoration(itemDecoration);
                    ToDoList page = response.getResults();
                    // Offset 0 means a first load or a refresh, so a new list is started and
                    // reloaded items are not added twice to the old one.
                    if (offset == FIRST_PAGE || toDoList == null) toDoList = new ToDoList();
                    toDoList.addAll(page);
                    // Reset before the size check, so an empty page leaves isMore false and scroll
                    // paging stops.
                    isMore = false;
                    if (page.size() != 0) {
                        ToDoList list = SupportUtil.getToDoByLanguage(page, languageCode);
                        adapter.addAll(list);
                        isError = false;
                        isMore = response.isMore();
                        // currentPage moves forward only when the server reports more pages. An
                        // empty page ends paging.
                        if (isMore) {
                            currentPage++;
                        }
                    } else if (currentPage == FIRST_PAGE) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.removeItemDecoration(itemDecoration);
                    }
                } else {
                    // A null response or null results is treated like an error: a retry row is
                    // added, and isError blocks scroll paging until a later success clears it.
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getRouteToDoList(routeId, offset);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    isError = true;
                }
                adapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    /**
     * Parses the "Route" extra as JSON into a RouteEntity. With no extra it returns a new
     * RouteEntity, and whatever its getId gives becomes the route id string in onCreate.
     */
    private RouteEntity getRoute() {
        Gson gson = new Gson();
        String route = getIntent().getStringExtra("Route");
        RouteEntity routeEntity = new RouteEntity();
        if (route != null) {
            Type collectionType = new TypeToken<RouteEntity>() {}.getType();
            return gson.fromJson(route, collectionType);
        } else {
            return routeEntity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_list);

        // Only an owner gets the edit button, so other users can only view the list.
        boolean isOwner = getIntent().getBooleanExtra("Owner", false);
        RouteEntity routeEntity = getRoute();
        String routeId = String.valueOf(routeEntity.getId());

        languageCode = getIntent().getStringExtra("Lang");

        addLanguage = findViewById(R.id.img_add_lang);

        CustomTextView save = findViewById(R.id.txt_save);
        // Save sends the list and leaves edit mode at once without waiting for the reply;
        // updateRoute's error path puts the edit controls back if the request fails.
        save.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                updateRoute(routeEntity);
                adapter.setEditMode(false);
                addTodo.setVisibility(View.GONE);
                editTodo.setVisibility(View.VISIBLE);
                addLanguage.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onBackPressed();
            }
        });

        FirebaseLogUtil.event("do_list_clicked");

        emptyLayout = findViewById(R.id.ly_empty);

        addTodo = findViewById(R.id.img_add_to_do);
        editTodo = findViewById(R.id.img_edit_to_do);
        if (!isOwner) {
            editTodo.setVisibility(View.GONE);
        } else {
            editTodo.setVisibility(View.VISIBLE);
        }
        editTodo.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!isLoadPage) return;
                isEditMode = true;
                addTodo.setVisibility(View.VISIBLE);
                editTodo.setVisibility(View.GONE);
                addLanguage.setVisibility(View.VISIBLE);

                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
            }
        });

        addTodo.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ToDoDialog dialog = new ToDoDialog(DoListActivity.this);
                dialog.setListener(toDoEntity -> {
                    // A new item is tagged with the current language so updateRoute keeps it with
                    // that language's items.
                    toDoEntity.setLangCode(languageCode);
                    adapter.add(toDoEntity);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                });
                dialog.show();
                save.setVisibility(View.VISIBLE);
            }
        });

        addLanguage.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                LanguageDialog dialog = new LanguageDialog(DoListActivity.this);
                // Switching language filters the pages already loaded in memory, with no new
                // request. A language with no items shows a toast and an empty list, ready for new
                // items.
                dialog.setListener(language -> {
                    languageCode = language;
                    ToDoList todo = SupportUtil.getToDoByLanguage(toDoList, languageCode);
                    adapter.clearItems();
                    if (todo.size() == 0) Toast.makeText(DoListActivity.this, getString(R.string.new_language), Toast.LENGTH_SHORT).show();
                    else adapter.addAll(todo);
                    adapter.notifyDataSetChanged();
                });
                dialog.show();
            }
        });

        recyclerView = findViewById(R.id.ryc_to_do_list);
        adapter = new ToDoListAdapter(this, new ToDoList());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setItemDeleteListener((position, isItemDone) -> {
            adapter.remove(position);
            save.setVisibility(View.VISIBLE);
            if (adapter.getList().size() == 0) {
                adapter.clearItems();
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                // Turns the position into a count. With 20 rows and the last visible position at
                // 19 it becomes 20, which is at least 20, so the next page is asked for once the
                // final row shows. isLoading is then set so further scroll events don't send the
                // same request again.
                lastVisibleItem++;
                if (!isError && !isLoading && isMore) {
                    if (lastVisibleItem >= totalItemCount) {
                        adapter.addLoadingView();
                        getRouteToDoList(routeId, currentPage);
                        isLoading = true;
                    }
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            // Rows are cleared and paging restarts from offset 0; the response handler sees
            // isRefreshing and stops the spinner instead of removing a loading row.
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getRouteToDoList(routeId, currentPage);
        });

        // This listener replaces the one set earlier on the same view, so the back button finishes
        // the activity directly.
        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        // The loading row is added before the first request so the success or error handler has
        // one to remove.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getRouteToDoList(routeId, FIRST_PAGE);
    }


    private void updateRoute(@NonNull RouteEntity routeEntity) {
        isEditMode = false;
        ProgressDialogUtil.show(this, getString(R.string.edit_route_update_message));
        UpdateRouteToDoRequest request = new UpdateRouteToDoRequest();
        request.setRouteId(routeEntity.getId());

        ToDoList todos = new ToDoList();
        todos.addAll(toDoList);
        for (ToDoEntity todo: todos) {
            if (todo.getLangCode().equals(languageCode)) {
                toDoList.remove(todo);
            }
        }
        toDoList.addAll(adapter.getList());

        request.setToDoList(toDoList);

        VolleyRequests.updateRouteToDo(this, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String error) {
                // A retry calls updateRoute again, which shows the progress dialog and repeats the
                // merge. The merge first removes the current-language items, including those
                // appended on the previous try, so they are not added twice.
                if (error != null && "100".equals(error)) {
                    updateRoute(routeEntity);
                } else {
                    // Any other error puts the screen back into edit mode with save visible, so
                    // the same changes can be sent again.
                    ProgressDialogUtil.dismiss();
                    isEditMode = true;
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                    addTodo.setVisibility(View.VISIBLE);
                    editTodo.setVisibility(View.GONE);
                    addLanguage.setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_save).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                // isEditMode was cleared at the start of updateRoute, so onBackPressed leaves the
                // screen without prompting.
                ProgressDialogUtil.dismiss();
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode the edit controls are hidden before the dialog shows. "No" only closes the
        // dialog and leaves isEditMode set, so the next back press prompts again. "Yes" clears the
        // flag and calls back again, which then reaches the default back handling.
        if (isEditMode) {
            addTodo.setVisibility(View.GONE);
            editTodo.setVisibility(View.VISIBLE);
            addLanguage.setVisibility(View.GONE);

            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.are_you_sure_cancel_do));
            builder.setNegativeButton(getString(R.string.no), null);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                isEditMode = false;
                onBackPressed();
            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }
}
