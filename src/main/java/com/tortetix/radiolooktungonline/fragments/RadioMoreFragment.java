/*
 * Downloads a second list of radio stations from Constants.ADS_MORE, which returns a bare JSON
 * array, and shows them one per row through StationAdapter. onViewCreated checks the connection
 * and starts GetStationsTask. The task parses the list in the background and passes it to
 * updateStations on the main thread; on failure an alert replaces the content. Tapping a row adds
 * the static stationList to Constants.arrayList_play and asks MainActivity to play that row and
 * open its player. A load never seeds the play queue and never updates MainActivity's text.
 */
package com.tortetix.radiolooktungonline.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetix.radiolooktungonline.MainActivity;
import com.tortetix.radiolooktungonline.R;
import com.tortetix.radiolooktungonline.adapters.StationAdapter;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.utils.Constants;
import com.tortetix.radiolooktungonline.utils.NetworkCheck;
import com.tortetix.radiolooktungonline.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioMoreFragment extends Fragment {
    /**
     * Static and shared by every instance; StationAdapter shows this very list rather than a copy,
     * so it is the single source for both the rows and the click handler.
     */
    public static ArrayList<Station> stationList;
    LinearLayout contentLayout;
    LinearLayout progressLayout;
    LinearLayout alertLayout;
    TextView alertTitle;
    TextView alertMessage;
    ImageView alertImage;
    private RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        contentLayout = view.findViewById(R.id.content_layout);
        progressLayout = view.findViewById(R.id.layout_progess);
        alertLayout = view.findViewById(R.id.alert_layout);
        alertTitle = view.findViewById(R.id.alert_title);
        alertMessage = view.findViewById(R.id.alert_message);
        alertImage = view.findViewById(R.id.alert_image);
        // One station per row from top to bottom, instead of the grid used by RadioFragment.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The position indexes stationList, which StationAdapter shows directly, so the row and
        // the list index match.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), (view1, position) -> {
            // A tap that arrives after detachment has no activity and is ignored.
            if (getActivity() != null) {
                Constants.arrayList_play.addAll(stationList);
                ((MainActivity) getActivity()).PlayItemSong(position, stationList);
                ((MainActivity) getActivity()).openPlayerView();
            }
        }));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The download only starts when a connection is reported; stationList is recreated first,
        // so updateStations always has a list to clear.
        if (NetworkCheck.isConnect(requireContext())) {
            stationList = new ArrayList<>();
            new GetStationsTask(this).execute(Constants.ADS_MORE);
        } else {
            showNetworkError();
        }
    }


    /**
     * Runs on the main thread from onPostExecute. Null means failure; an empty list is treated as
     * success and shows no rows.
     */
    private void updateStations(List<Station> stations) {
        if (stations != null) {
            stationList.clear();
            stationList.addAll(stations);
            // The adapter keeps stationList itself, so clearing this static list on a later load
            // also empties what this adapter reports.
            StationAdapter stationAdapter = new StationAdapter(stationList, requireContext());
            recyclerView.setAdapter(stationAdapter);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            showServerError();
        }
    }

    /**
     * Touches views without posting to the UI thread; it is only called from onViewCreated, which
     * runs on the main thread.
     */
    private void showNetworkError() {
        alertLayout.setVisibility(View.VISIBLE);
        alertImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_network_error));
        alertTitle.setText(getString(R.string.no_net_title));
        alertMessage.setText(getString(R.string.no_net_mess));
    }


    /**
     * Only reached from updateStations on the main thread, so no runOnUiThread is needed.
     */
    private void showServerError() {
        alertLayout.setVisibility(View.VISIBLE);
        alertImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_server_error));
        alertTitle.setText(getString(R.string.can_not_connect_server_title));
        alertMessage.setText(getString(R.string.can_not_connect_server_message));
    }

    /**
     * As an inner class it uses the enclosing fragment's progressLayout, and it keeps an explicit
     * fragment reference for isAdded and updateStations.
     */
    private class GetStationsTask extends AsyncTask<String, Void, List<Station>> {
        private final RadioMoreFragment fragment;

        public GetStationsTask(RadioMoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Station> doInBackground(String... strings) {
            String url = strings[0];
            List<Station> stationList = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();

                String str = response.body().string();
                // The response must be a top-level JSON array; each object needs "name" and "url",
                // and a missing key in any item drops the whole list.
                JSONArray dataItem = new JSONArray(str);
                stationList = new ArrayList<>();
                for (int i = 0; i < dataItem.length(); i++) {
                    JSONObject jsonObject = dataItem.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String url_station = jsonObject.getString("url");
                    // With a null fallback, a station without a favicon gets a null image, and
                    // Glide then shows the error drawable, which is the placeholder.
                    String image = jsonObject.optString("favicon", null);
                    Station station = new Station();
                    station.setName(name);
                    station.setUrl(url_station);
                    // Used as given, unlike RadioFragment, which builds the image URL from a base
                    // path and a file name.
                    station.setImage(image);
                    stationList.add(station);

                }
            } catch (Exception e) {
                // The error is shown on the UI thread once onPostExecute gets null
                return null;
            }

            return stationList;
        }

        @Override
        protected void onPostExecute(List<Station> stations) {
            // Hidden whether the load succeeded or returned null. A fragment that was detached
            // meanwhile gets nothing.
            progressLayout.setVisibility(View.GONE);
            if (fragment.isAdded()) fragment.updateStations(stations);
        }
    }


}
