// Stand-in for the MaterialSearchView library (own replacement, not the library): a bar with a
// back button, a text field and a clear button; it starts hidden and shows on showSearch.
// The bar has the theme's primary colour of its own, so it covers a toolbar beneath it while the
// view's own background is made transparent.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends FrameLayout {

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final ImageButton backButton;
    private final EditText searchText;
    private final ImageButton closeButton;
    private SearchViewListener searchViewListener;
    private OnQueryTextListener queryTextListener;
    private boolean open;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        backButton = new ImageButton(context);
        backButton.setBackground(null);
        backButton.setOnClickListener(v -> closeSearch());
        searchText = new EditText(context);
        searchText.setHint("Search");
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null) queryTextListener.onQueryTextChange(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Focus of the field is reported as this view's focus, where the callers listen for it.
        searchText.setOnFocusChangeListener((v, hasFocus) -> {
            OnFocusChangeListener l = getOnFocusChangeListener();
            if (l != null) l.onFocusChange(this, hasFocus);
        });
        closeButton = new ImageButton(context);
        closeButton.setBackground(null);
        closeButton.setOnClickListener(v -> searchText.setText(""));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TypedValue primary = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)) {
            bar.setBackgroundColor(primary.data);
        }
        bar.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        bar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(closeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackIcon(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public void setCloseIcon(Drawable drawable) {
        closeButton.setImageDrawable(drawable);
    }

    public void setHintTextColor(int color) {
        searchText.setHintTextColor(color);
    }

    // This box offers no suggestions, so there is no list to hide.
    public void dismissSuggestions() {
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    // A tap on the menu item opens the search box.
    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(i -> {
            showSearch(true);
            return true;
        });
    }

    public boolean isSearchOpen() {
        return open;
    }

    // animate only matters for the real view's reveal; this one shows at once.
    public void showSearch(boolean animate) {
        setVisibility(VISIBLE);
        open = true;
        searchText.requestFocus();
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        if (!open) return;
        hideKeyboard();
        searchText.clearFocus();
        setVisibility(GONE);
        open = false;
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        searchText.setSelection(searchText.length());
        if (submit) submit();
    }

    // The listener sees the text first; unless it says it handled the submit, the keyboard goes.
    private void submit() {
        if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(searchText.getText().toString())) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }
}
