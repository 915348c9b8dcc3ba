/*
 * Shows a searchable list of experts, fed by the Presenter. The presenter pushes full lists
 * through displayExpertList, while each edit of the search field asks the presenter to filter and
 * swaps in a new adapter directly. Two toggle buttons choose whether the search matches names or
 * companies; the choice is stored in PrefManager and applied by setting the search text again.
 * Tapping an expert saves the scroll position and opens ExpertDetailFragment on the back stack.
 */
package com.milator.ui.experts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.ExpertsAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.PrefManager;
import com.milator.bo.Expert;
import com.milator.helper.DialogHelper;
import com.milator.ui.MainActivity;
import com.milator.ui.expertdetail.ExpertDetailFragment;
import com.milator.ui.view.EmptyView;
import com.milator.util.FragmentManager;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import java.util.List;

public class ExpertsFragment extends MvpFragment<Contract.View, Contract.Presenter> implements Contract.View {

    /**
     * Index of this screen's entry in the navigation drawer; written to
     * SlideMenuAdapter.selectedItem on each resume so the drawer highlights it.
     */
    public static final int DRAWER_LIST_POSITION = 2;

    @BindView(R.id.experts_expertsListView)
    ListView expertsListView;

    @BindView(R.id.experts_searchEt)
    EditText searchEt;

    @BindView(R.id.delete_search)
    ImageView deleteSearch;

    @BindView(R.id.experts_by_nameBt)
    Button searchInNameBt;

    @BindView(R.id.expert_by_companyBt)
    Button searchInCompanyBt;

    @BindView(R.id.experts_buttonsLl)
    LinearLayout buttonsLl;

    @BindView(R.id.experts_search_container)
    RelativeLayout searchContainer;

    private Unbinder unbinder;
    /**
     * Replaced on every filter and on every full list, and read on item click, so click positions
     * always refer to the list currently shown.
     */
    private ExpertsAdapter expertAdapter;

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        updateMenuPosition();
    }

    @Override
    public void onPause() {
        // Hides the keyboard before super.onPause while getView() still returns the fragment's
        // view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields and removes the listeners; the binding throws if unbind runs
        // twice, so this pairs with the single bind in onCreateView.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_experts, container, false);
        unbinder = ButterKnife.bind(this, view);

        expertsListView.setFastScrollEnabled(true);
        return view;
    }

    @NonNull
    @Override
    public Contract.Presenter createPresenter() {
        return new Presenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Highlights the button for the stored search mode and shows the other one as inactive.
        final boolean searchByNameEnabled = PrefManager.getInstance().isSearchByNameEnabled();
        if (searchByNameEnabled) {
            setButtonsBackground(true, searchInNameBt);
            setButtonsBackground(false, searchInCompanyBt);
        } else {
            setButtonsBackground(true, searchInCompanyBt);
            setButtonsBackground(false, searchInNameBt);
        }
    }

    @OnTextChanged(R.id.experts_searchEt)
    void onSearchTextChanged(CharSequence text, int start, int before, int count) {
        // Visibility follows the raw field length, so whitespace-only text still shows the mode
        // buttons and the clear icon.
        int length = searchEt.getText().length();
        if (length > 0) {
            buttonsLl.setVisibility(View.VISIBLE);
            deleteSearch.setVisibility(View.VISIBLE);
        } else {
            buttonsLl.setVisibility(View.GONE);
            deleteSearch.setVisibility(View.GONE);
        }

        // The untrimmed length is passed with the text; the presenter skips entries whose field is
        // shorter than it.
        final List<Expert> foundExperts = getPresenter().filterExpertList(text, length);
        expertAdapter = new ExpertsAdapter(foundExperts, true);
        expertsListView.setAdapter(expertAdapter);
        if (foundExperts.isEmpty()) {
            EmptyView.showEmptyView(getView(), R.string.no_expert_message);
        } else {
            EmptyView.hideEmptyView(getView());
        }
    }

    @OnFocusChange(R.id.experts_searchEt)
    void onSearchFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @OnClick(R.id.delete_search)
    void onDeleteSearch() {
        // Clearing the text fires onSearchTextChanged, which hides the buttons and icon; an empty
        // query with length 0 matches every cached expert, so the full list returns.
        searchEt.setText("");
    }

    @OnItemClick(R.id.experts_expertsListView)
    void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Stored through the presenter so the next attachView can pass this position back to
        // displayExpertList.
        setLastPosition();

        Bundle bundle = new Bundle();
        Expert expert = expertAdapter.getItem(position);
        bundle.putParcelable(ExpertDetailFragment.EXTRA_EXPERT, expert);
        FragmentManager.replaceWithBackStack(getFragmentManager(),
                R.id.main_content_frameLayout, new ExpertDetailFragment(), bundle);
    }

    @OnClick(R.id.expert_by_companyBt)
    void onCompanyClicked() {
        setButtonsBackground(true, searchInCompanyBt);
        setButtonsBackground(false, searchInNameBt);
        // Stored before refiltering because filterExpertList reads the mode from PrefManager.
        PrefManager.getInstance().setIsSearchByNameEnabled(false);
        // Setting the same text again fires onSearchTextChanged, which refilters in the new mode;
        // the cursor is then moved back to the end of the text.
        String text = searchEt.getText().toString();
        searchEt.setText(text);
        searchEt.setSelection(text.length());
    }

    @OnClick(R.id.experts_by_nameBt)
    void onNameClicked() {
        setButtonsBackground(true, searchInNameBt);
        setButtonsBackground(false, searchInCompanyBt);
        PrefManager.getInstance().setIsSearchByNameEnabled(true);
        String text = searchEt.getText().toString();
        searchEt.setText(text);
        searchEt.setSelection(text.length());
    }

    private void updateMenuPosition() {
        // A static selection shared with the drawer adapter; the drawer list is refreshed only
        // when the host is MainActivity.
        SlideMenuAdapter.selectedItem = DRAWER_LIST_POSITION;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
        }
    }

    private void setButtonsBackground(boolean activate, Button button) {
        int resourcePadding = getResources().getDimensionPixelSize(R.dimen.experts_button_padding);
        if (activate) {
            button.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_style_11));
            button.setTextColor(Color.WHITE);
        } else {
            button.setBackgroundResource(R.drawable.event_btn_bg);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_style_11));
        }
        // Padding is set after the background because setting a background can replace a view's
        // padding; horizontal padding is twice the vertical, e.g. a 6px dimension gives 12px left
        // and right and 6px top and bottom.
        button.setPadding(resourcePadding * 2, resourcePadding, resourcePadding * 2, resourcePadding);
    }

    private void setTitle() {
        if (isAdded() && !getResources().getString(R.string.title_experts).equals(getActivity().getTitle())) {
            getActivity().setTitle(getResources().getString(R.string.title_experts));
        }
    }

    private void showList() {
        searchContainer.setVisibility(View.VISIBLE);
        final int length = searchEt.getText().length();
        if (length > 0) {
            buttonsLl.setVisibility(View.VISIBLE);
        } else {
            buttonsLl.setVisibility(View.GONE);
        }
        expertsListView.setVisibility(View.VISIBLE);
    }

    private void hideList() {
        searchContainer.setVisibility(View.GONE);
        buttonsLl.setVisibility(View.GONE);
        expertsListView.setVisibility(View.GONE);
    }

    private void setLastPosition() {
        // save index and top position
        int index = expertsListView.getFirstVisiblePosition();
        View v = expertsListView.getChildAt(0);
        // The first visible child's top is its offset from the list's top edge, which is negative
        // when that row is partly scrolled off; 0 is used when the list has no children.
        int top = (v == null) ? 0 : v.getTop();
        getPresenter().saveScrollPosition(index, top);
    }

    @Override
    public void displayExpertList(@NonNull List<Expert> expertList, int index, int top) {
        // The field is null once onDestroyView has unbound the views, so a list that arrives then
        // is ignored.
        if (expertsListView != null) {
            if (expertList.isEmpty()) {
                EmptyView.showEmptyView(getView(), R.string.no_expert_message);
                hideList();
            } else {
                EmptyView.hideEmptyView(getView());
                // When the list is already showing, its current scroll position overrides the
                // saved one passed in, so a refresh keeps the user where they are.
                if (expertsListView.getVisibility() == View.VISIBLE) {
                    index = expertsListView.getFirstVisiblePosition();
                    View v = expertsListView.getChildAt(0);
                    top = (v == null) ? 0 : v.getTop();
                }
                expertAdapter = new ExpertsAdapter(expertList, true);
                expertsListView.setAdapter(expertAdapter);

                // scroll to saved position
                expertsListView.setSelectionFromTop(index, top);

                showList();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        DialogHelper.showErrorDialog(getContext(), e);
    }
}
