package com.caltario.television.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.news.presenter.ChunkPresenter;
import app.news.presenter.NewsItem;
import app.news.presenter.view.PageView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.EndlessScrollListener;
import com.caltario.television.view.adapter.NewsAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Paged news list for the category named by the "CAT_NAME" argument. More pages load as the user
 * scrolls, and pull-to-refresh starts again from page 1.
 */
public class NewsByCatFragment extends Fragment {

    private RecyclerView recyclerView;
    private NewsAdapter newsAdapter;
    private ChunkPresenter newsLoader;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<NewsItem> newsList = new ArrayList<>();
    private String categoryName, errorMessage;

    private int currentPage = 1, loadedCount;
    private Boolean refreshing = false, endReached = false;
    private CircularProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    private AppCompatButton refreshButton;
    private TextView errorMessage_tv;

    public NewsByCatFragment() {

        this.loadedCount = 0;
    }

    /**
     * Requests one page from ChunkPresenter. Items arrive one at a time into the adapter, and
     * showItems then adds the page size to loadedCount, which decides between the list and the
     * empty view.
     */
    private void loadNews(int page){

        // Page 1 means a fresh load: reset the adapter and paging state
        if (page == 1){

            newsAdapter = null;
            recyclerView.setAdapter(null);
            newsList.clear();
            newsAdapter = new NewsAdapter(getActivity(), newsList);
            recyclerView.setAdapter(newsAdapter);
            endReached = false;
            // Must restart at 0 so that updateEmptyState reflects only this load.
            loadedCount = 0;
            currentPage = 1;
        }

        // When offline, no request is made and the refresh spinner stops. On a fresh load
        // loadedCount is 0, so the no-connection message shows; if pages were already loaded, the
        // list stays visible and the message is set but not shown.
        if (AppUtils.isNetworkConnected(getActivity())){

            newsLoader = new ChunkPresenter(getActivity(), new PageView(){
                @Override
                public void showItem(NewsItem newsitem) {

                    newsAdapter.addItem(newsitem);
                }

                @Override
                public void showEmpty(){

                    // Once set, scrolling requests no more pages until a page-1 load clears it.
                    endReached = true;
                }

                @Override
                public void showItems(ArrayList<NewsItem> items) {


                    // Counts items across all pages, so pages of 10 and 7 give 17.
                    loadedCount = (loadedCount+items.size());
                    refreshLayout.setRefreshing(false);
                    updateEmptyState();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void showError(String err_msg) {

                    // The spinners stop, and with nothing loaded the empty view shows the error.
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    errorMessage = err_msg;
                    updateEmptyState();
                }
            });

            // Sends currentPage rather than the page argument; callers keep the two equal, since
            // page 1 resets currentPage and onLoadMore increments it before calling.
            newsLoader.loadChunk(categoryName, currentPage);

        }else {

            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            refreshing = true;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_news_by_cat, container, false);

        refreshLayout = view.findViewById(R.id.pullToRefresh);
        // No default is given; this value is passed to loadChunk as the category.
        categoryName = getArguments().getString("CAT_NAME");

        progressBar = view.findViewById(R.id.progressBar_news);
        emptyLayout = view.findViewById(R.id.ll_empty);
        errorMessage_tv = view.findViewById(R.id.textView_empty_msg);
        refreshButton = view.findViewById(R.id.button_empty_try);


        recyclerView = view.findViewById(R.id.recyclerView_newsbycat);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        newsAdapter = new NewsAdapter(getActivity(), newsList);

        recyclerView.setAdapter(newsAdapter);
        // The listener's own page argument is ignored. currentPage is advanced here, so loadNews
        // requests the next page after the last one loaded.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached){

                    refreshLayout.setRefreshing(true);
                    currentPage++;
                    loadNews(currentPage);
                }

            }
        });

        // currentPage is 1 here, so the first load takes the reset branch.
        loadNews(currentPage);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1. setRefreshing(true) keeps the spinner shown until a
                // callback or the offline branch clears it.
                refreshLayout.setRefreshing(true);
                loadNews(1);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews(1);
            }
        });

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Stores position and name under the same keys that onCreateView reads.
     */
    public NewsByCatFragment newInstance(int position, String catName ){

        NewsByCatFragment fragment = new NewsByCatFragment();

        Bundle args = new Bundle();
        args.putInt("CAT_POSITION", position);
        args.putString("CAT_NAME", catName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the list once at least one item has loaded; otherwise it shows the empty layout with
     * errorMessage, which the offline branch of loadNews and showError set.
     */
    public void updateEmptyState(){
        if (loadedCount > 0){

            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {

            errorMessage_tv.setText(errorMessage);

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
