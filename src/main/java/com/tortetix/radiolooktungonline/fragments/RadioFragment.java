/*
 * Downloads a JSON list of radio stations, shows it in a grid of two or four columns, and starts
 * playback in MainActivity when a cell is tapped. onCreateView binds the views and sets up the
 * grid. onViewCreated either starts a GetStationsTask or shows a network error. The task downloads
 * and parses the list on a background thread and then hands the result to updateStations on the
 * main thread. The stations are kept in the static stationList, which the click handler passes to
 * MainActivity and adds to the shared Constants.arrayList_play queue. After the first non-empty
 * load, if that queue is empty, it is filled and the first station is sent to MainActivity through
 * changeText.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetix.radiolooktungonline.MainActivity;
import com.tortetix.radiolooktungonline.R;
import com.tortetix.radiolooktungonline.adapters.AdapterStationItem;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.utils.Constants;
import com.tortetix.radiolooktungonline.utils.NetworkCheck;
import com.tortetix.radiolooktungonline.utils.Utils;
import com.tortetix.radiolooktungonline.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioFragment extends Fragment {
    /**
     * Static, so every RadioFragment instance shares it and it outlives any one of them; it is
     * null until the first connected onViewCreated, then replaced on each one and filled by
     * updateStations.
     */
    public static ArrayList<Station> stationList;
    RecyclerView recyclerView;
    LinearLayout contentLayout;
    LinearLayout progressLayout;
    LinearLayout alertLayout;
    TextView alertTitle;
    TextView alertMessage;
    ImageView alertImage;
    Utils utils = new Utils();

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


        // Utils.isTablet on the host activity chooses four columns for tablets and two for
        // everything else.
        int spanCount = 2; // 2 columns
        if (utils.isTablet(requireActivity())) {
            spanCount = 4; // 4 columns
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), spanCount);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The position indexes stationList, which holds the same items in the same order as the
        // adapter's copy, so position 3 plays the fourth cell.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), (view1, position) -> {
            // A tap delivered after the fragment is detached finds no activity and is ignored.
            if (getActivity() != null) {
                // Adds the whole list to the shared play queue before asking MainActivity to play
                // the tapped item and open its player view.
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

        // The download only starts when a connection is reported; stationList is reset first, so
        // updateStations always has a list to clear.
        if (NetworkCheck.isConnect(requireContext())) {
            stationList = new ArrayList<>();
            new GetStationsTask(this).execute(Constants.ADS_URL + Constants.ADS_KEY);
        } else {
            showNetworkError();
        }
    }


    /**
     * Runs on the main thread from onPostExecute. Null means the download or parsing failed; an
     * empty list counts as success and shows an empty grid.
     */
    private void updateStations(List<Station> stations) {
        if (stations != null) {
            stationList.clear();
            stationList.addAll(stations);
            // A new adapter gets its data before setAdapter on each load, so no change
            // notification is needed.
            AdapterStationItem songAdapter = new AdapterStationItem(requireContext());
            songAdapter.setData(stationList);
            recyclerView.setAdapter(songAdapter);
            // Seeds the play queue only when the load is non-empty and the queue is still empty;
            // if the queue already holds items, for example from an earlier tap, neither the queue
            // nor MainActivity's text changes.
            if (stations.size() > 0 && Constants.arrayList_play.size() == 0) {
                if (getActivity() != null) {
                    Constants.isAppFirst = false;
                    Constants.arrayList_play.addAll(stationList);
                    ((MainActivity) getActivity()).changeText(Constants.arrayList_play.get(0).getName(), Constants.arrayList_play.get(0).getImage());
                }

            }
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            showServerError();
        }
    }

    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    private void showNetworkError() {
        requireActivity().runOnUiThread(() -> {
            alertLayout.setVisibility(View.VISIBLE);
            alertImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_network_error));
            alertTitle.setText(getString(R.string.no_net_title));
            alertMessage.setText(getString(R.string.no_net_mess));
        });
    }


    private void showServerError() {
        // Also called from doInBackground, where the fragment may already be detached.
        if (getActivity() == null) return;
        // isAdded is checked again inside the posted block because the fragment can detach between
        // posting and running.
        requireActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            alertLayout.setVisibility(View.VISIBLE);
            alertImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_server_error));
            alertTitle.setText(getString(R.string.can_not_connect_server_title));
            alertMessage.setText(getString(R.string.can_not_connect_server_message));
        });
    }

    /**
     * As an inner class it reads the enclosing fragment's progressLayout directly, and it keeps an
     * explicit fragment reference for isAdded and updateStations.
     */
    private class GetStationsTask extends AsyncTask<String, Void, List<Station>> {
        private final RadioFragment fragment;

        public GetStationsTask(RadioFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress view is visible while
            // the request is in flight.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Station> doInBackground(String... strings) {
            String url = strings[0];
            // This local shadows the fragment's static stationList; the parsed list goes back
            // through onPostExecute and is not written to the field here.
            List<Station> stationList = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();

                // The body is read as text whatever the HTTP status; anything that is not the
                // expected JSON fails during parsing and lands in the catch.
                String str = response.body().string();
                JSONObject dataObject = new JSONObject(str);
                // Expects an object whose "posts" array holds items with radio_name, radio_url and
                // radio_image; a missing key in any item throws and drops the whole list, not just
                // that item.
                JSONArray dataItem = dataObject.getJSONArray("posts");
                stationList = new ArrayList<>();
                for (int i = 0; i < dataItem.length(); i++) {
                    JSONObject jsonObject = dataItem.getJSONObject(i);
                    String name = jsonObject.getString("radio_name");
                    String url_station = jsonObject.getString("radio_url");
                    String image = jsonObject.getString("radio_image");
                    Station station = new Station();
                    station.setName(name);
                    station.setUrl(url_station);
                    // The server sends a file name, so the full image URL is BASE_URL +
                    // THUMBLOCATION + name; for "a.png" that is BASE_URL + THUMBLOCATION +
                    // "a.png".
                    station.setImage(Constants.BASE_URL + Constants.THUMBLOCATION + image);
                    stationList.add(station);

                }
            } catch (Exception e) {
                // Any failure, whether network, missing body or malformed JSON, returns null, and
                // updateStations then takes its error branch as well.
                showServerError();
                return null;
            }

            return stationList;
        }

        @Override
        protected void onPostExecute(List<Station> stations) {
            // The progress view is hidden for both success and failure. A fragment that was
            // detached meanwhile gets nothing.
            progressLayout.setVisibility(View.GONE);
            if (fragment.isAdded()) fragment.updateStations(stations);
        }
    }
}
