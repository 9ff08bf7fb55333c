/*
 * Loads the channel list when the network is available and retries on each reconnect until the
 * fetcher reports it is done. onCreateView builds the list, then either starts the fetch or shows
 * the no-internet box. A connectivity receiver bound to this fragment calls setLoading, which
 * decides whether to fetch again. onDestroy clears the static selections held on YTChannelActivity
 * and YTDetailsActivity.
 */
package com.caltario.television.view.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.ConnectivityReceiver;
import com.caltario.television.controller.utils.ChannelInfo;
import com.caltario.television.view.YTChannelActivity;
import com.caltario.television.view.YTDetailsActivity;
import com.caltario.television.view.adapter.ChannelAdapter;

import app.network.loaders.ChannelInfoFetcher;
import app.news.presenter.view.ItemView;
import app.news.presenter.view.LoadingView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Lists channels from ChannelInfoFetcher, appending each ChannelInfo to ChannelAdapter as it arrives.
 */
public class YTCategoryFragment extends Fragment implements LoadingView {

    private ConnectivityReceiver connectivityReceiver;
    private RecyclerView channelList;
    private ChannelAdapter channelAdapter;
    private LinearLayout noInternetLayout;
    private CircularProgressBar progressBar;
    /**
     * Becomes true only in showEmpty; until then setLoading treats every reconnect as a reason to
     * fetch again.
     */
    private boolean channelsLoaded = false;
    private ChannelInfoFetcher channelLoader;

    private void loadChannels() {
        // Results come back through the ItemView given to the fetcher in onCreateView, so this
        // cannot run before that view exists.
        channelLoader.loadChannelInfo();
    }

    private void showNoInternet() {
        progressBar.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // These statics are shared with other screens; YTChannelFragment and
        // YTSearchResultFragment read sharedChannel to pick the channel they load.
        YTChannelActivity.sharedChannel = null;
        YTDetailsActivity.selectedVideo = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // super runs first, then the receiver from the latest onResume is unregistered. This is
        // skipped when getActivity() is null.
        super.onPause();
        if (getActivity() != null)
            getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every call, so onPause always unregisters the most recent one.
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        if (getActivity() != null)
            getActivity().registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_yt_video, container, false);
        noInternetLayout = v.findViewById(R.id.no_internet);
        progressBar = v.findViewById(R.id.progressBar_news);

        channelList = v.findViewById(R.id.rv_yt_channel);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        channelList.setLayoutManager(mLayoutManager);
        // Starts empty; rows are appended one at a time by showItemInfo.
        channelAdapter = new ChannelAdapter(getActivity(), new ArrayList<ChannelInfo>());
        channelList.setAdapter(channelAdapter);

        channelLoader = new ChannelInfoFetcher(getActivity(), new ItemView() {
            @Override
            public void showItemInfo(ChannelInfo item) {
                channelAdapter.addChannel(item);
            }

            @Override
            public void showError(String message) {

            }

            @Override
            public void showEmpty() {
                // The fetcher's signal that no more items are coming; the spinner is hidden here
                // rather than after each item.
                channelsLoaded = true;
                progressBar.setVisibility(View.GONE);
            }
        });

        if (getActivity() != null) {
            // The connection is checked only at creation; later changes arrive through setLoading.
            if (AppUtils.isNetworkConnected(getActivity())) {
                loadChannels();
            } else {
                showNoInternet();
            }
        }
        return v;
    }


    /**
     * Returns a new fragment with CAT_POSITION and CAT_NAME placed in a Bundle passed to setArguments.
     */
    public YTCategoryFragment newInstance(int num, String name) {
        YTCategoryFragment fragment = new YTCategoryFragment();
        Bundle b = new Bundle();
        b.putInt("CAT_POSITION", num);
        b.putString("CAT_NAME", name);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void setLoading(boolean state) {
        // With state true and nothing finished yet, the spinner is shown, the no-internet box
        // hidden and the fetch repeated. Any other call only shows the no-internet box, and only
        // while channelsLoaded is false, so a drop after loading finished changes nothing.
        if (state && !channelsLoaded) {
            progressBar.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            loadChannels();
        } else {
            if (!channelsLoaded)
                showNoInternet();
        }
    }
}
