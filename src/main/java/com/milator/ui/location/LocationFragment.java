/*
 * Shows top-level locations as markers on a Google MapView, with navigation to a tapped marker's
 * address and a dial action for a location's phone number. Start, resume, pause, stop, destroy,
 * save and low-memory calls are forwarded to the MapView, as the Maps SDK requires. getMapAsync
 * leads to onMapReady, which checks Google Play services and starts a GetLocationListTask. Its
 * result returns through setupMapFragment or showErrorDialog, and both clear getLocationListTask.
 * Updates from LocationManager reload the list only once the map exists, and setupMapFragment
 * rebuilds the options menu so the call action can show.
 */
package com.milator.ui.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.LocationManager;
import com.milator.bo.Location;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnUpdateLocationListener;
import com.milator.ui.MainActivity;
import com.milator.ui.view.EmptyView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import timber.log.Timber;

public class LocationFragment extends Fragment implements
                                               OnMapReadyCallback,
                                               OnUpdateLocationListener,
                                               LocationListTaskInterface {

    /**
     * Index of the map entry in the slide menu.
     */
    public static final int DRAWER_LIST_POSITION = 3;

    @BindView (R.id.map)
    MapView mapView;

    private GetLocationListTask getLocationListTask;
    private GoogleMap map;
    private Unbinder unbinder;
    /**
     * Last top-level location placed on the map, compared with each newly drawn one to decide
     * whether the camera moves.
     */
    private Location mainLocation;
    /**
     * Read by onCreateOptionsMenu to show the call action; set once a loaded location has a phone
     * number.
     */
    private boolean isPhoneCallBtnVisible = false;
    /**
     * Number passed to the dialer; null until a location supplies one.
     */
    private String phoneNumber = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The update listener lives from attach to detach, longer than the view, which is why
        // onUpdateLocationListener checks map before loading.
        LocationManager.getInstance().setOnUpdateLocationListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocationManager.getInstance().removeOnUpdateLocationListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView depends on the host forwarding lifecycle calls like this one.
        mapView.onStart();
    }

    @Override
    public void onStop() {
        // Results arriving after stop are dropped because the owner is cleared; the next
        // onMapReady may start a new load.
        if (getLocationListTask != null) {
            getLocationListTask.onStop();
            getLocationListTask = null;
        }

        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        setTitle();
        updateMenuPosition();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroy must run before unbind, since unbinding sets the bound mapView field to null.
        mapView.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mapView is null once the view bindings are released, so these forwards are guarded.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map, container, false);

        unbinder = ButterKnife.bind(this, view);
        // The saved state must reach MapView.onCreate before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // A placeholder at coordinates 0,0 gives setupMapFragment a location to compare the first
        // loaded one against.
        mainLocation = new Location();
        mainLocation.setLatitude("0");
        mainLocation.setLongitude("0");
        return view;
    }

    private void updateMenuPosition() {
        // The selection is static, so the host's drawer adapter is told to redraw; this requires a
        // MainActivity host.
        SlideMenuAdapter.selectedItem = DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // The first load starts once the map exists. An update that arrives earlier is left to
        // this load.
        showDataOnMap();
    }

    @Override
    public void onUpdateLocationListener() {
        // Before onMapReady there is no map to draw on, so updates are ignored; onMapReady starts
        // the first load itself.
        if (map != null) {
            getLocationList();
        }
    }

    private void getLocationList() {
        getLocationListTask = new GetLocationListTask(this);
        getLocationListTask.execute();
    }

    private void showDataOnMap() {

        // The list is loaded only when Google Play services are available, and a load already in
        // flight is not repeated. Otherwise a dialog offers the Play Store page for Play services,
        // falling back to an explanatory dialog when no app handles market links.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) ==
            ConnectionResult.SUCCESS) {
            try {
                if (getLocationListTask == null) {
                    getLocationList();
                }
            } catch (Exception e) {
                Timber.e(e);
                DialogHelper.createErrorDialog(getContext(), R.string.err_google_play);
            }
        } else {
            new AlertDialog.Builder(getContext()).setTitle(R.string.google_play_services_dialog_title)
                                                 .setMessage(R.string.err_google_play)
                                                 .setNegativeButton(R.string.btn_exit, null)
                                                 .setPositiveButton(R.string.btn_google_play, new DialogInterface.OnClickListener() {

                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         try {
                                                             startActivity(new Intent(Intent.ACTION_VIEW,
                                                                 Uri.parse("market://details?id=com.google.android.gms")));
                                                         } catch (ActivityNotFoundException e) {
                                                             new AlertDialog.Builder(getContext()).setTitle(R.string.activity_not_found_title)
                                                                                                  .setMessage(R.string.activity_not_found_message)
                                                                                                  .setPositiveButton(android.R.string.ok, null)
                                                                                                  .show();
                                                         }
                                                     }
                                                 })
                                                 .show();
        }
    }

    @Override
    public void setupMapFragment(final List<Location> locationList) {

        // The bounds grow with each drawn marker and are later used to fit the camera.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (!locationList.isEmpty()) {

            boolean isChange = false;

            if (map != null) {
                // Old markers are removed first, so a reload replaces markers instead of adding to
                // them.
                map.clear();
            }

            for (Location location : locationList) {
                // Only entries with both coordinates and parent id 0 are drawn, so child locations
                // are skipped; the coordinate strings are parsed as doubles.
                if (!location.getLatitude().isEmpty() && !location.getLongitude().isEmpty()
                    && location.getParentId() == 0) {
                    if (map != null) {
                        LatLng position = new LatLng(Double.parseDouble(location.getLatitude()),
                                                     Double.parseDouble(location.getLongitude()));

                        builder.include(position);

                        map.addMarker(new MarkerOptions().position(position)
                                                         .title(location.getName())
                                                         .snippet(location.getAddress()));

                        // isChange is overwritten for each drawn marker, so only whether the last
                        // drawn location differs from the one before it decides the camera move.
                        isChange = !mainLocation.equalsWith(location);

                        mainLocation = location;
                    }
                    // The last qualifying location with a phone number wins; invalidateOptionsMenu
                    // makes onCreateOptionsMenu run again to show the call action.
                    if (!location.getPhone().isEmpty()) {
                        phoneNumber = location.getPhone();
                        isPhoneCallBtnVisible = true;
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            // The screen size in pixels is the area the bounds are fitted into, with 50 px
            // padding.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            if (isChange) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                                                                      displayMetrics.widthPixels,
                                                                      displayMetrics.heightPixels,
                                                                      50),
                                  new GoogleMap.CancelableCallback() {
                                      @Override
                                      public void onFinish() {

                                          // After fitting, zoom is capped at 15; a single marker,
                                          // for example, gives bounds so small that the camera
                                          // would otherwise zoom far in.
                                          if (map.getCameraPosition().zoom > 15.0f) {
                                              map.animateCamera(CameraUpdateFactory.zoomTo(15.0f), null);
                                          }
                                      }

                                      @Override
                                      public void onCancel() {
                                      }
                                  });
            }

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    // Navigates to the address of the location whose info window was tapped, which
                    // its marker carries as snippet.
                    Intent navigation = new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse("google.navigation:q=" + marker
                                                       .getSnippet()));

                    // Navigation starts only if an installed activity handles the intent;
                    // otherwise an error dialog is shown.
                    if (!getContext().getPackageManager()
                                     .queryIntentActivities(navigation, 0)
                                     .isEmpty()) {
                        startActivity(navigation);
                    } else {
                        DialogHelper.createErrorDialog(getContext(), R.string.activity_not_found_message);
                    }
                }
            });
        } else {
            // An empty list shows the empty-state message in this fragment's view and leaves
            // existing markers untouched.
            EmptyView.showEmptyView(getView(), R.string.no_location_message);
        }

        // Marks the load finished so that showDataOnMap can start another one.
        getLocationListTask = null;
    }

    @Override
    public void showErrorDialog(Exception exception) {
        DialogHelper.showErrorDialog(getContext(), exception);

        getLocationListTask = null;
    }

    private void setTitle() {
        // getResources and getActivity need an attached fragment, and the title is set only when
        // it changes.
        if (!isAdded()) {
            return;
        }

        String title = getResources().getString(R.string.title_map);
        if (getActivity().getTitle().equals(title)) {
            return;
        }

        getActivity().setTitle(getResources().getString(R.string.title_map));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);

        // The call action appears only after a location with a phone number has been loaded.
        menu.findItem(R.id.action_call).setVisible(isPhoneCallBtnVisible);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_call:

                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; without a number or a dialer, a short error toast is shown.
                if (phoneNumber != null && isCallSupported()) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                } else {
                    Toast.makeText(getContext(), R.string.err_call, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isCallSupported() {
        // Asks the package manager whether any activity handles a bare dial intent.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, null);
        return !getContext().getPackageManager().queryIntentActivities(phoneIntent, 0).isEmpty();
    }
}
