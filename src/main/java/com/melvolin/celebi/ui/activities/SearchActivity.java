/*
 * Runs searches across the tabbed result pages and keeps a persisted list of past queries. Typing
 * only shows or hides the clear button. A search starts from the keyboard's search action or from
 * a tap on a recent item. performSearch hides the keyboard and the recent list, adds the query to
 * the recent list, stores the list under KEY_LAST_SEARCH and hands the query to the tab being
 * shown. Emptying the field clears that tab's results and shows the recent list again if it has
 * entries.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.FragmentSearchListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.adapters.RecentSearchAdapter;
import com.melvolin.celebi.ui.adapters.SearchPagerAdapter;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen: one search field over the five SearchPagerAdapter tabs. A query goes to the
 * current tab's performSearch; the other tabs read getSearchText when they become visible. While
 * the field is empty the recent searches (KEY_LAST_SEARCH) are shown instead.
 */
public class SearchActivity extends AppCompatActivity {

    private EditText searchView;
    private ViewPager viewPager;
    private SearchPagerAdapter adapter;
    private RecyclerView recentListView;
    private RecentSearchAdapter recentAdapter;
    private List<String> recentList;

    @NonNull
    public String getSearchText() {
        return searchView.getText().toString().trim();
    }

    public void changeSearchTab(int position) {
        // Public, so other code can move the pager. The change is animated.
        viewPager.setCurrentItem(position, true);
    }

    private FragmentSearchListener getCurrentTab() {
        // Casts the page at the current position, so every page the adapter returns must implement
        // FragmentSearchListener.
        return (FragmentSearchListener) adapter.getItem(viewPager.getCurrentItem());
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void performSearch(String query) {
        // Empty queries are ignored. Because callers pass trimmed text, a field holding only
        // spaces starts no search.
        if (ValidationUtil.isEmpty(query)) return;
        hideSoftKeyboard();
        recentListView.setVisibility(View.GONE);
        // recentList is the list given to the adapter in onCreate, and it is what gets stored
        // next.
        recentAdapter.addItem(query);
        SharedPrefUtil.setList("KEY_LAST_SEARCH", recentList);
        getCurrentTab().performSearch(query);
    }

    private void showRecentSearches() {
        // The view is shown only when there is at least one past query.
        recentListView.setVisibility(recentList.size() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchView = findViewById(R.id.et_search);
        final View clearButton = findViewById(R.id.img_clear);
        viewPager = findViewById(R.id.vp_search);
        TabLayout tabLayout = findViewById(R.id.tab_search);

        adapter = new SearchPagerAdapter(getSupportFragmentManager());
        // All five pages are kept, so every tab is attached before it can become visible.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        List<String> saved = SharedPrefUtil.getList("KEY_LAST_SEARCH", String.class);
        // A null result means nothing was stored yet, and an empty list is used instead.
        recentList = saved != null ? saved : new ArrayList<>();
        recentListView = findViewById(R.id.ryc_recent_search);
        recentListView.setLayoutManager(new LinearLayoutManager(this));
        recentAdapter = new RecentSearchAdapter(recentList, this);
        recentAdapter.setItemListener(item -> {
            // A tapped recent query fills the field, puts the cursor at its end and runs the
            // search.
            searchView.setText(item);
            searchView.setSelection(item.length());
            performSearch(item);
        });
        recentListView.setAdapter(recentAdapter);
        showRecentSearches();

        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action is consumed; any other action goes on to the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(getSearchText());
                return true;
            }
            return false;
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field clears the current tab and brings back the recent searches.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    getCurrentTab().clearList();
                    showRecentSearches();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                searchView.setText("");
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }
}
