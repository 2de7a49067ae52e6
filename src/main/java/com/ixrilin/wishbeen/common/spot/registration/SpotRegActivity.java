/*
 * Screen for registering a new spot: it gathers a name, a category, a map-picked address, photos
 * and optional details, then uploads the photos and posts the registration. onCreate sets up the
 * action bar, the map fragment and the image uploader, and then requests the map; onMapReady looks
 * up all the form views, wires their listeners and centers the map on the device location. The
 * chosen category and address live as Jackson object nodes in the tags of mTxtCategory and
 * mTxtAddress, and those tags are what saving reads. Saving runs saveContents (validation, and a
 * manual-address detour that calls saveContents again), then a confirm dialog, then either the
 * image upload, whose completion listener calls saveContents2, or saveContents2 directly.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.GeocoderHelper;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.TouchableWrapper;
import com.ixrilin.wishbeen.common.view.WorkaroundMapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Most fields, including the form views and the geocoders, are assigned only inside onMapReady, so
 * they stay null until the map has loaded.
 */
public class SpotRegActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * The camera target of this map is read as the spot position when reverse geocoding, searching
     * nearby spots and building a manual address.
     */
    GoogleMap mMap;

    /**
     * Draws markers for nearby spots fetched by getSpotsNearBy.
     */
    MapHelper mMapHelper;

    /**
     * Created in onCreate; when an upload finishes it hands the returned array to
     * mImageUploadCompletedListener, which continues the save.
     */
    private ImageUploader mImageUploader;

    /**
     * Grid of picked photos; its first child is not a photo, and each later child carries its file
     * path as its tag, which counts and uploads rely on.
     */
    private FitGridLayout mLayoutSpotImages;

    private EditText mEditSpotName;

    /**
     * Its tag holds {category1, category2} once a category is picked; a null tag means no category
     * yet.
     */
    private TextView mTxtCategory;
    /**
     * Its tag holds {lat, lng, cc, city, address}, with empty parts left out; a null tag means no
     * usable address.
     */
    private TextView mTxtAddress;

    private EditText mEditLineDescription;
    private EditText mEditExpense;
    private EditText mEditDirection;
    private EditText mEditHours;
    private EditText mEditHoliday;
    private EditText mEditContact;
    private EditText mEditWebsite;

    /**
     * Estimated visit time; the selected item's toString() is sent as the default duration.
     */
    private Spinner mSpinnerEstTime;

    /**
     * Forward geocoder: turns a search keyword into an address and moves the camera there.
     */
    private GeocoderHelper mGeocoderLatLngHelper;
    /**
     * Reverse geocoder: turns the map center into an address and writes it into mTxtAddress.
     */
    private GeocoderHelper mGeocoderAddressHelper;
    /**
     * Set when a map touch ends and cleared only by the reverse geocoder's result; while set,
     * saveContents refuses to run so a half-resolved address is not saved.
     */
    private boolean isSearchingAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_reg);

        setActionBar();

        // When the map is touched, the enclosing ScrollView is told not to intercept, so vertical
        // drags pan the map instead of scrolling the form.
        final WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                ((ScrollView) findViewById(R.id.layout_content)).requestDisallowInterceptTouchEvent(true);
            }
        });

        // The uploader is built before the map request, so it exists before any save can start
        // uploads.
        mImageUploader = new ImageUploader(this, R.string.message_105);
        mImageUploader.setOnUploadCompleted(mImageUploadCompletedListener);

        // Requested last; the rest of the setup happens in onMapReady once the map is available.
        mapFragment.getMapAsync(this);
    }

    /**
     * The right action-bar button starts saving, but only when Utils.enableKey() returns true.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_add_spot);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.enableKey()) {
                    saveContents();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        final Intent intent = getIntent();
        // An optional "spotName" extra prefills the name field below.
        final String spotName = intent.getStringExtra("spotName");

        // Map-touch releases are pushed through this filter with 500 before the reverse geocoder
        // is called.
        final PrevEventFilter eventFilter = new PrevEventFilter(500);

        mMap = googleMap;

        // On a result it shows the address and stores its tag; on null it shows message_054 and
        // clears the tag, so a later save sends the user to manual entry. Either way the searching
        // flag is cleared.
        mGeocoderAddressHelper = new GeocoderHelper(this, new GeocoderHelper.OnAddressResultListener() {
            @Override
            public void onResult(GeocoderHelper.Address address) {
                if (address != null) {
                    mTxtAddress.setText(address.getAddress());

                    setAddressTag(address);
                } else {
                    mTxtAddress.setText(R.string.message_054);
                    mTxtAddress.setTag(null);
                }
                isSearchingAddress = false;
            }
        });
        // Used after a keyword search: it moves the camera to zoom 18 on the found point and
        // stores the tag, but leaves the text, which case 15 already set to the keyword. On null
        // it shows message_054 and clears the tag.
        mGeocoderLatLngHelper = new GeocoderHelper(this, new GeocoderHelper.OnAddressResultListener() {
            @Override
            public void onResult(GeocoderHelper.Address address) {
                if (address != null) {
                    LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                    CameraUpdate cameraUpd = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                    mMap.animateCamera(cameraUpd);

                    setAddressTag(address);
                } else {
                    mTxtAddress.setText(R.string.message_054);
                    mTxtAddress.setTag(null);
                }
            }
        });

        mMapHelper = new MapHelper(this);
        mMapHelper.setMap(mMap, true);

        TouchableWrapper mapHolder = (TouchableWrapper) findViewById(R.id.map_holder);
        // Each finger release marks the address as being resolved and queues a reverse geocode of
        // the camera center at that moment.
        mapHolder.setOnDispatchTouchEvent(new DefaultEventListener<MotionEvent>() {
            @Override
            public void onEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isSearchingAddress = true;
                    LatLng center = mMap.getCameraPosition().target;

                    eventFilter.push(new PrevEventFilter.EventListener() {
                        @Override
                        public void onEvent(Object object) {
                            LatLng latLng = (LatLng) object;

                            mGeocoderAddressHelper.getAddress(latLng);
                        }
                    }, center);
                }
            }
        });

        mEditSpotName = (EditText) findViewById(R.id.edit_spot_name);
        mTxtCategory = (TextView) findViewById(R.id.txt_category);
        mTxtAddress = (TextView) findViewById(R.id.txt_address);
        // Starts blank until the first geocoder result arrives.
        mTxtAddress.setText("");

        mEditLineDescription = (EditText) findViewById(R.id.edit_line_description);
        mEditExpense = (EditText) findViewById(R.id.edit_expense);
        mEditDirection = (EditText) findViewById(R.id.edit_direction);
        mEditHours = (EditText) findViewById(R.id.edit_hours);
        mEditHoliday = (EditText) findViewById(R.id.edit_holiday);
        mEditContact = (EditText) findViewById(R.id.edit_contact);
        mEditWebsite = (EditText) findViewById(R.id.edit_website);

        mSpinnerEstTime = (Spinner) findViewById(R.id.spinner_est_time);
        SpinnerKeyTextAdapter adapter = new SpinnerKeyTextAdapter(this, R.layout.spinner_item_spot_reg);

        // The name comes from the intent read above; without the extra the field stays empty.
        if (spotName != null) {
            mEditSpotName.setText(spotName);
        }

        // Init value of spot duration.
        adapter.setItems(WishBeenUtils.getEstTimeMap(getResources().getString(R.string.est_time) + " : "));
        mSpinnerEstTime.setAdapter(adapter);
        // Preselects the entry whose key is the Integer 2.
        mSpinnerEstTime.setSelection(adapter.getIndex(Integer.valueOf(2)));


        // Runs once after layout and gives layout_marker_center a bottom padding equal to the
        // marker's measured height.
        final ImageView imgMarkerCenter = (ImageView) findViewById(R.id.img_marker_center);
        imgMarkerCenter.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Utils.removeOnGlobalLayoutListener(mLayoutSpotImages, this);

                    int markerHeight = imgMarkerCenter.getMeasuredHeight();
                    View markerCenter = findViewById(R.id.layout_marker_center);
                    markerCenter.setPadding(0, 0, 0, markerHeight);
                }
            });

        // Needs mEditSpotName and mTxtCategory, which are looked up just above.
        setInputText();

        mLayoutSpotImages = (FitGridLayout) findViewById(R.id.layout_spot_images);

        // Both a click and gaining focus open the category picker with request 12, so keyboard
        // focus reaches it as well as taps.
        View v = findViewById(R.id.layout_category);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SpotRegActivity.this, SelectCategory1Activity.class);
                startActivityForResult(intent, 12);
            }
        });
        v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    Intent intent = new Intent(SpotRegActivity.this, SelectCategory1Activity.class);
                    startActivityForResult(intent, 12);
                }
            }
        });

        // Opens the search screen with one type (1, place) under request 12's sibling code 15; the
        // keyword comes back in onActivityResult.
        findViewById(R.id.layout_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CommonSearchActivity.Type> listType = new ArrayList();
                listType.add(new CommonSearchActivity.Type(1, R.string.search_title_place));

                Intent intent = new Intent(SpotRegActivity.this, CommonSearchActivity.class);
                intent.putExtra("screen_type", SpotRegActivity.this.getClass());
                intent.putExtra("listType", listType);
                startActivityForResult(intent, 15);
            }
        });

        findViewById(R.id.btn_my_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentLocation(true);
            }
        });

        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSpotsNearBy();
            }
        });

        // Opens the gallery in multi-select mode with request 11. The count passed leaves out the
        // grid's first child, so 3 children report 2 already selected.
        findViewById(R.id.layout_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpotRegActivity.this, ImageGalleryActivity.class);
                intent.putExtra("screen_type", SpotRegActivity.this.getClass());
                intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
                intent.putExtra("alreadySelectedCnt", mLayoutSpotImages.getChildCount() - 1);
                startActivityForResult(intent, 11);
            }
        });

        // The first positioning jumps without animation; the my-position button animates instead.
        setCurrentLocation(false);
    }

    /**
     * Asks for location permission, then one location fix, then zooms to 18 on it and
     * reverse-geocodes it. When permission is denied or the fix is null, nothing changes. Unlike a
     * map touch, it does not set isSearchingAddress.
     */
    private void setCurrentLocation(final boolean isAnimating) {
        permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean granted) {
                if (granted) {
                    WishbeenLocationClient.getLocation(SpotRegActivity.this, new DefaultEventListener<Location>() {
                        @Override
                        public void onEvent(Location location) {
                            if (location != null) {
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                CameraUpdate cameraUpd = CameraUpdateFactory.newLatLngZoom(latLng, 18);

                                if (isAnimating) {
                                    mMap.animateCamera(cameraUpd);
                                } else {
                                    mMap.moveCamera(cameraUpd);
                                }

                                mGeocoderAddressHelper.getAddress(latLng);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Set hint text of editText.
     */
    private void setInputText() {
        // The category view receives real text rather than a hint, so it shows the "required"
        // label until a category is picked.
        String required = getResources().getString(R.string.required);
        String optional = getResources().getString(R.string.optional);

        String hintTextSpotName = getResources().getString(R.string.spot_reg_spot_name) + " " + required;
        mEditSpotName.setHint(hintTextSpotName);

        String hintTextCategory = getResources().getString(R.string.spot_reg_category) + " " + required;
        mTxtCategory.setText(hintTextCategory);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String strCategory1;
        String strCategory2;
        String strCategoryName;

        // Request codes: 11 gallery, 12 category, 15 address search, 16 manual address. Each case
        // reads data only on RESULT_OK.
        switch (requestCode) {
            // Images picked from the gallery
            case 11:

                if (resultCode == RESULT_OK) {
                    ArrayList<String> listImagePath = data.getStringArrayListExtra("listImagePath");

                    addImages(listImagePath);
                }

                break;
            // Category selected
            case 12:
                if (resultCode == RESULT_OK) {
                    strCategory1 = data.getStringExtra("category1");
                    strCategory2 = data.getStringExtra("category2");

                    // Both category levels must be non-empty; otherwise the previous tag and text
                    // are kept.
                    if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) strCategory1)
                            && !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) strCategory2)) {
                        ObjectMapper mapper = new ObjectMapper();
                        ObjectNode node = mapper.createObjectNode();
                        node.put("category1", strCategory1);
                        node.put("category2", strCategory2);

                        strCategoryName = data.getStringExtra("name");

                        mTxtCategory.setTag(node);
                        mTxtCategory.setText(strCategoryName);
                        // Resets the color that saveContents may have turned to the warning color.
                        mTxtCategory.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.font_default));
                    }
                }

                break;

            // Address searched by keyword
            case 15:
                if (resultCode == RESULT_OK) {
                    String strKeyword = data.getStringExtra("keyword");

                    // The keyword is shown at once, while the tag is filled later by
                    // mGeocoderLatLngHelper's callback.
                    mTxtAddress.setText(strKeyword);

                    mGeocoderLatLngHelper.getAddress(strKeyword);
                }
                break;
            // Address entered manually
            case 16:

                if (resultCode == RESULT_OK) {
                    // Manual entry takes its coordinates from the current camera center, not from
                    // any geocoder result.
                    LatLng latLng = mMap.getCameraPosition().target;

                    String cc = data.getStringExtra("cc");
                    String city = data.getStringExtra("city");
                    String address = data.getStringExtra("address");

                    ObjectMapper mapper = new ObjectMapper();
                    ObjectNode objAddress = mapper.createObjectNode();
                    objAddress.put("lat", latLng.latitude);
                    objAddress.put("lng", latLng.longitude);
                    // Empty parts are left out, so saveContents still sees them as missing and
                    // opens manual entry again.
                    if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) cc)) {
                        objAddress.put("cc", cc);
                    }
                    if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) city)) {
                        objAddress.put("city", city);
                    }
                    if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) address)) {
                        objAddress.put("address", address);
                    }

                    mTxtAddress.setText(address);
                    mTxtAddress.setTag(objAddress);

                    // resubmit
                    saveContents();
                }
                break;
        }
    }

    /**
     * Builds the same tag shape as manual entry from a geocoder result, leaving out an empty
     * country code, city or address.
     */
    private void setAddressTag(GeocoderHelper.Address address) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode objAddress = mapper.createObjectNode();
        objAddress.put("lat", address.getLatitude());
        objAddress.put("lng", address.getLongitude());
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) address.getCountryCode())) {
            objAddress.put("cc", address.getCountryCode());
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) address.getCity())) {
            objAddress.put("city", address.getCity());
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) address.getAddress())) {
            objAddress.put("address", address.getAddress());
        }

        mTxtAddress.setTag(objAddress);
    }

    /**
     * Requests up to 50 spots (offset 0) around the camera center with the value 100 passed
     * alongside it, then replaces the map markers with the returned "spots" array.
     */
    private void getSpotsNearBy() {
        LatLng center = mMap.getCameraPosition().target;

        SpotParam param = new SpotParam();
        param.setLatLng(center, 100);
        param.setOffset(0);
        param.setSize(50);

        showLoadingView();

        SpotRequester.List request = new SpotRequester.List(this, param.toMap());
        request.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(final Response response) {
                hideLoadingView();

                mMapHelper.clearMarkers();

                ArrayNode spots = (ArrayNode) response.nodeData.get("spots");
                mMapHelper.setSpots(spots);
                mMapHelper.showMarkers(MapHelper.TYPE_MARKER_IMAGE);
            }
        });
    }

    /**
     * Returns without change if the grid has not been looked up yet, since that happens in
     * onMapReady.
     */
    private void addImages(ArrayList<String> listImage) {
        if (mLayoutSpotImages == null) {
            return;
        }

        // Each path becomes one grid item whose tag is the path; saveContents reads those tags
        // back to build the upload files.
        for (int i = 0; i < listImage.size(); i++) {
            final String imagePath = listImage.get(i);
            final View itemView = LayoutInflater.from(this).inflate(R.layout.layout_spot_reg_img, mLayoutSpotImages,
                    false);

            final SimpleDraweeView draweeView = (SimpleDraweeView) itemView.findViewById(R.id.img_picture);
            final ImageView imgDelete = (ImageView) itemView.findViewById(R.id.img_del_picture);

            itemView.setTag(imagePath);

            String img = new StringBuilder("file://").append(imagePath).toString();
            int imageSize = Utils.getPixelFormDp(this, 100F);
            new FrescoHelper.Builder(draweeView, img)
                .setSizeOptions(new ResizeOptions(imageSize, imageSize))
                .build()
                .displayImage();

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion needs confirmation; afterwards the grid is re-sized with the same
                    // arguments used after adding.
                    dialogs.showConfirmDialog(R.string.message_055, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            mLayoutSpotImages.removeView(itemView);
                            mLayoutSpotImages.setSize(2F, -1F, true);
                        }
                    });
                }
            });

            mLayoutSpotImages.addView(itemView);
        }

        // Re-sizes once after all additions rather than once per item.
        mLayoutSpotImages.setSize(2F, -1F, true);
    }

    /**
     * Checks run in order: a pending reverse geocode blocks saving; then the name and category are
     * both checked, so each missing one is colored before the single warning dialog; then the
     * address must be complete; only then does the confirm dialog start the upload or save.
     */
    private void saveContents() {
        if (isSearchingAddress) {
            Toast.makeText(this, R.string.message_079, Toast.LENGTH_SHORT).show();

            return;
        }

        boolean enableSave = true;

        String spot_name = mEditSpotName.getText().toString();

        // Either tag may still be null here; the checks below handle that before saveContents2
        // dereferences them.
        JsonNode jsonCategory = (JsonNode) mTxtCategory.getTag();
        JsonNode jsonAddress = (JsonNode) mTxtAddress.getTag();

        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) spot_name)) {
            mEditSpotName.setHintTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.font_warn));
            enableSave = false;
        }
        if (jsonCategory == null) {
            mTxtCategory.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.font_warn));
            enableSave = false;
        }

        if (!enableSave) {
            dialogs.showSimpleDialog(R.string.message_056);
            return;
        }

        // An incomplete address has to be entered manually first
        if (jsonAddress == null || org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) jsonAddress.path("cc").asText()) ||
                org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) jsonAddress.path("city").asText()) ||
                org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) jsonAddress.path("address").asText())
            ) {
            // path() yields a missing node whose asText() is empty, so an absent field and an
            // empty one both route here. The current tag, if any, is passed as a JSON string, and
            // the answer comes back as request 16.
            Intent intent = new Intent(this, InputManualAddressActivity.class);
            if (jsonAddress != null) {
                intent.putExtra("jsonAddress", jsonAddress.toString());
            }
            startActivityForResult(intent, 16);
            return;
        }

        // Runs only with a name, a category and a complete address.
        dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // The first child is not an image
                int cnt = mLayoutSpotImages.getChildCount() - 1;

                // Child 0 is skipped; for example, 3 children give cnt 2, and i = 1 and 2 produce
                // two upload requests.
                if (cnt > 0) {
                    ArrayList<ImageUploader.ImageUploadRequester> list = new ArrayList<>();
                    for (int i = 1; i < mLayoutSpotImages.getChildCount(); i++) {
                        String imagePath = (String) mLayoutSpotImages.getChildAt(i).getTag();

                        Map<UUID, Object> param = new HashMap<>();
                        param.put(SpotRequester.ImageUpload.PARAM_FILE, new File(imagePath));

                        list.add(new SpotRequester.ImageUpload(getBaseActivity(), param));
                    }
                    // The upload ends in mImageUploadCompletedListener, which calls saveContents2
                    // with the returned array.
                    mImageUploader.setRequesters(list);
                    mImageUploader.upload();
                } else {
                    // With no photos the registration is posted at once with no images array.
                    saveContents2(null);
                }
            }
        });
    }

    /**
     * Assumes both tags are set, which saveContents ensures before calling it. The location is a
     * "Point" whose coordinates are ordered [lng, lat]; for lat 37.5 and lng 127.0 the array is
     * [127.0, 37.5].
     */
    private void saveContents2(ArrayNode arrayImages) {
        JsonNode jsonAddress = (JsonNode) mTxtAddress.getTag();
        JsonNode jsonCategory = (JsonNode) mTxtCategory.getTag();
        // The currently selected spinner entry; its toString() becomes the duration parameter.
        Object objTime = mSpinnerEstTime.getSelectedItem();

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode objAddress = mapper.createObjectNode();
        ObjectNode objLocation = mapper.createObjectNode();
        ArrayNode arrGeo = mapper.createArrayNode();

        arrGeo.add(jsonAddress.get("lng"));
        arrGeo.add(jsonAddress.get("lat"));
        objLocation.put("coordinates", arrGeo);
        objLocation.put("type", "Point");

        // The nested location object repeats the address parts next to the point, while the name,
        // address, city and categories are also sent as flat strings.
        objAddress.put("address", jsonAddress.get("address"));
        objAddress.put("cc", jsonAddress.get("cc"));
        objAddress.put("city", jsonAddress.get("city"));
        objAddress.put("loc", objLocation);

        Map<UUID, Object> param = new HashMap();
        param.put(SpotRequester.Registeration.PARAM_NAME, mEditSpotName.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_ADDRESS, jsonAddress.get("address").asText());
        param.put(SpotRequester.Registeration.PARAM_CATEGORY, jsonCategory.get("category1").asText());
        param.put(SpotRequester.Registeration.PARAM_CATEGORY2, jsonCategory.get("category2").asText());
        param.put(SpotRequester.Registeration.PARAM_CITY, objAddress.get("city").asText());
        param.put(SpotRequester.Registeration.PARAM_LOCATION, objAddress);
        param.put(SpotRequester.Registeration.PARAM_CLOSE, mEditHoliday.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_COST, mEditExpense.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_DEFAULT_DURATION, objTime.toString());
        param.put(SpotRequester.Registeration.PARAM_LINK, mEditWebsite.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_OPEN, mEditHours.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_PHONE, mEditContact.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_SHORT_DESC, mEditLineDescription.getText().toString());
        param.put(SpotRequester.Registeration.PARAM_WAY, mEditDirection.getText().toString());

        // The images parameter is added only for a non-empty array, so a registration without
        // photos omits it entirely.
        if (arrayImages != null && arrayImages.size() > 0) {
            param.put(SpotRequester.Registeration.PARAM_SPOT_IMAGES, arrayImages);
        }

        showLoadingView();

        SpotRequester.Registeration request = new SpotRequester.Registeration(this, param);
        request.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(final Response response) {
                // On success the new spot's "_id" opens its detail screen, and this screen
                // finishes so Back does not return to the filled form.
                String spotId = response.nodeData.get("_id").asText();

                Intent intent = new Intent(SpotRegActivity.this, SpotDetailActivity.class);
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                intent.putExtra("onOffType", 1);
                intent.putExtra("spotId", spotId);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * Closes the upload dialog, shows the loading view and passes the returned array to
     * saveContents2.
     */
    private DefaultEventListener<ArrayNode> mImageUploadCompletedListener = new DefaultEventListener<ArrayNode>() {
        @Override
        public void onEvent(ArrayNode arrayIds) {
            mImageUploader.closeDialog();
            showLoadingView();

            saveContents2(arrayIds);
        }
    };
}
