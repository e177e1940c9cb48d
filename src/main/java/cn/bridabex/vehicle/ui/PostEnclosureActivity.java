/*
 * Lets the user create or edit a geofence for the current terminal by drawing a circle, rectangle
 * or polygon on a map, choosing a daily time window and alarm options, and posting it to the
 * server. All shapes are kept in one shared point list, lList, which map taps, marker drags and
 * server query results fill, and which the save menu item reads. A new fence starts the location
 * client so the map centres on the device. An edit starts from intent extras: the matching shape
 * button is checked, the fence is fetched by id, and its reply is drawn and copied into the form.
 * The save reply is handled by this activity's own onAsynchPostResult, which closes the screen on
 * success.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.JsonResult;
import cn.bridabex.vehicle.bean.fence.EnclosureBaseItem;
import cn.bridabex.vehicle.bean.fence.EnclosureCircleArea;
import cn.bridabex.vehicle.bean.fence.EnclosurePoint;
import cn.bridabex.vehicle.bean.fence.EnclosureRectangleArea;
import cn.bridabex.vehicle.http.HttpHelper;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;
import cn.bridabex.vehicle.view.CustomProgressDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加或编辑围栏
 */
public class PostEnclosureActivity extends Activity implements HttpHelper.OnAsynchPostResult<JsonResult<String>> {

    /**
     * Set to null in onDestroy; the location listener tests this before moving the map, so fixes
     * that arrive after destruction are dropped.
     */
    private MapView bmapView;
    private BaiduMap mBaiduMap;
    private MapStatus mMapStatus;
    private MapStatusUpdate mMapStatusUpdate;
    private OverlayOptions option;
    /**
     * Registered with mLocClient in init; it centres the map on the first fix only.
     */
    public MyLocationListener myListener = new MyLocationListener();
    private LocationClient mLocClient;
    private Button begin_to_write;
    private EditText enclosure_name;
    private CheckBox time, out, in, volu;
    private RadioGroup enclosure_type;
    private TextView from_date, to_date;
    private LinearLayout from, to;
    /**
     * The most recently added draggable marker; each draggable marker carries a Bundle whose "id"
     * is 0 or 1, naming which slot of lList it stands for.
     */
    private Marker marker;
    private Bundle bundle;
    private BitmapDescriptor bitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.map_route_start);
    /**
     * Points of the current shape: for a circle [centre, point on the rim], for a rectangle [one
     * corner, the opposite corner], for a polygon every vertex in tap order.
     */
    private List<LatLng> lList = new ArrayList<LatLng>();
    /**
     * radius is in whole metres; type is 1 circle, 2 rectangle, 3 polygon (0 until a shape button
     * is checked, and map taps do nothing then); intentType is the shape passed in for editing.
     */
    private int radius, type, intentType;
    private Calendar calendar;
    /**
     * Hour and minute read once in init; both time pickers always open at this time.
     */
    private int hour, minute;
    /**
     * Parses a picked "H:m" string back into a Date; the result carries only the time of day, on
     * the formatter's default date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Both start as the moment init ran; after a pick they hold only the chosen hour and minute,
     * and they are posted as StartTime and EndTime.
     */
    private Date start, end;
    /**
     * Terminal id read from the shared session; every save posts the fence under this terminal.
     */
    private Long id;
    private CustomProgressDialog progressDialog = null;
    /**
     * Alarm option bitmask built by the checkbox listeners: time 1, volu 2, in 8, out 32.
     */
    private int attributes = 0;
    /**
     * Zero means a new fence; any other value is the edited fence's id, which is sent back as Id
     * on save.
     */
    private int fenceId = 0;
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Cleared after the first location fix so later fixes, which arrive every second, no longer
     * pan the map.
     */
    private boolean locFlag = true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the intent branch: initQuery needs the radio group and map, and the
        // else branch needs mLocClient, both of which init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_enclosure);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        Intent intent = getIntent();
        id = SharedVariables.getInstance().terminal.tid;
        init();
        // The "type" extra marks edit mode; without it the screen makes a new fence and centres on
        // the device's location instead of on a stored fence.
        if (intent.hasExtra("type")) {
            intentType = intent.getIntExtra("type", 0);
            fenceId = intent.getIntExtra("id", 0);
            initQuery();
        } else {
            mLocClient.start();
        }
    }

    /**
     * 查询围栏信息
     */
    private void initQuery() {
        // An intentType other than 1, 2 or 3 runs no query and checks no shape button, and the
        // location client is not started either, so the map stays where it is.
        switch (intentType) {
            case 1:
                // Checking the button fires the radio group listener, which sets type and clears
                // lList and the map; this has to happen before the query so the reply draws into
                // an empty list with the right type.
                enclosure_type.check(R.id.circle_btn);
                try {
                    // The reply is delivered to a CircleClass instance; the other cases use
                    // RectangleClass and PolyClass the same way.
                    WebApi.circleFence(new CircleClass(), fenceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                enclosure_type.check(R.id.rec_btn);
                try {
                    WebApi.rectangleFence(new RectangleClass(), fenceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                enclosure_type.check(R.id.poly_btn);
                try {
                    WebApi.polyFence(new PolyClass(), fenceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 编辑围栏初始化控件
     */
    private void initEdit(EnclosureBaseItem enclosureBaseItem) {
        // Copies a fetched fence into the form; a null StartTime or EndTime keeps the default
        // current time set in init.
        enclosure_name.setText(enclosureBaseItem.Name);
        if (enclosureBaseItem.StartTime != null) {
            start = enclosureBaseItem.StartTime;
            from_date.setText(DateFormat.format("kk:mm", start));
        }
        if (enclosureBaseItem.EndTime != null) {
            end = enclosureBaseItem.EndTime;
            to_date.setText(DateFormat.format("kk:mm", end));
        }
        // Each setChecked(true) fires that checkbox's listener, which adds the bit back into
        // attributes; since attributes starts at 0 with all boxes unchecked, Attributes 41 (1 + 8
        // + 32) checks time, in and out and leaves attributes at 41.
        if ((enclosureBaseItem.Attributes & 1) == 1) {
            time.setChecked(true);
        }
        if ((enclosureBaseItem.Attributes & 2) == 2) {
            volu.setChecked(true);
        }
        if ((enclosureBaseItem.Attributes & 8) == 8) {
            in.setChecked(true);
        }
        if ((enclosureBaseItem.Attributes & 32) == 32) {
            out.setChecked(true);
        }
    }

    /**
     * Binds the views, sets the default time window, configures location, and installs every
     * listener; the shape listeners all share lList, type and radius.
     */
    private void init() {
        begin_to_write = (Button) findViewById(R.id.begin_to_write);
        enclosure_name = (EditText) findViewById(R.id.enclosure_name);
        time = (CheckBox) findViewById(R.id.time);
        volu = (CheckBox) findViewById(R.id.volu);
        out = (CheckBox) findViewById(R.id.out);
        in = (CheckBox) findViewById(R.id.in);
        enclosure_type = (RadioGroup) findViewById(R.id.enclosure_type);
        from_date = (TextView) findViewById(R.id.from_date);
        to_date = (TextView) findViewById(R.id.to_date);
        from = (LinearLayout) findViewById(R.id.from);
        to = (LinearLayout) findViewById(R.id.to);
        // Both labels show the current time as HH:mm and both bounds start at the same instant, so
        // an unchanged form posts a zero-length window.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        to_date.setText(str);
        from_date.setText(str);
        start = curDate;
        end = curDate;
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // 地图初始化
        bmapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = bmapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // Location options: GPS enabled, coordinates in the bd09ll system used by the map, and a
        // fix requested every 1000 ms.
        LocationClientOption locOption = new LocationClientOption();
        locOption.setOpenGps(true);
        locOption.setCoorType("bd09ll");
        locOption.setScanSpan(1000);
        mLocClient.setLocOption(locOption);
        // Each option checkbox adds its bit when checked and subtracts it when unchecked, so
        // attributes matches the checked boxes only while the boxes change through these
        // listeners.
        time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    attributes = attributes + 1;
                } else {
                    attributes = attributes - 1;
                }
            }
        });
        volu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    attributes = attributes + 2;
                } else {
                    attributes = attributes - 2;
                }
            }
        });
        in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    attributes = attributes + 8;
                } else {
                    attributes = attributes - 8;
                }
            }
        });
        out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    attributes = attributes + 32;
                } else {
                    attributes = attributes - 32;
                }
            }
        });
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a 24-hour picker at the stored hour and minute; the chosen time goes to
                // the label and, through sdf, into start.
                new TimePickerDialog(PostEnclosureActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                from_date.setText(new StringBuilder().append(hourOfDay)
                                        .append(":").append(minute));
                                try {
                                    // Parsing "H:m" with the HH:mm pattern yields a Date holding
                                    // just that time of day; if parsing fails, start keeps its
                                    // earlier value.
                                    start = sdf.parse(new StringBuilder().append(hourOfDay)
                                            .append(":").append(minute).toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, hour, minute, true).show();
            }
        });
        // Same as the start picker, but fills to_date and end.
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new TimePickerDialog(PostEnclosureActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                to_date.setText(new StringBuilder().append(hourOfDay)
                                        .append(":").append(minute));
                                try {
                                    end = sdf.parse(new StringBuilder().append(hourOfDay)
                                            .append(":").append(minute).toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, hour, minute, true).show();
            }
        });
        // Tap handling depends on type: circle and rectangle take exactly two taps and ignore
        // further ones until the list is cleared, while a polygon takes a vertex per tap without
        // limit.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                switch (type) {
                    case 1:
                        // The first tap is the centre and the second is a point on the rim;
                        // markers are draggable so the shape can be reshaped afterwards.
                        if (lList.size() < 2) {
                            lList.add(latLng);
                            option = new MarkerOptions().position(latLng)
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            // The marker's index in lList is stored so the drag listener knows
                            // which point to replace.
                            bundle.putInt("id", lList.size() - 1);
                            marker.setExtraInfo(bundle);
                            if (lList.size() == 2) {
                                // DistanceUtil gives the distance in metres and the cast truncates
                                // it, so points 1500.7 m apart give radius 1500.
                                radius = (int) DistanceUtil.getDistance(lList.get(0), lList.get(1));
                                OverlayOptions overlayOptions = new CircleOptions().center(lList.get(0)).
                                        fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue))).radius(radius);
                                mBaiduMap.addOverlay(overlayOptions);
                            }
                        }
                        break;
                    case 2:
                        if (lList.size() < 2) {
                            lList.add(latLng);
                            option = new MarkerOptions().position(latLng)
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            bundle.putInt("id", lList.size() - 1);
                            marker.setExtraInfo(bundle);
                            if (lList.size() == 2) {
                                // The other two corners swap coordinates between the tapped pair:
                                // taps at (30, 120) and (31, 121) give a = (30, 121) and b = (31,
                                // 120), and the order p0, a, p1, b walks round the edge.
                                LatLng a = new LatLng(lList.get(0).latitude, lList
                                        .get(1).longitude);
                                LatLng b = new LatLng(lList.get(1).latitude, lList
                                        .get(0).longitude);
                                List<LatLng> pts = new ArrayList<LatLng>();
                                pts.add(lList.get(0));
                                pts.add(a);
                                pts.add(lList.get(1));
                                pts.add(b);
                                OverlayOptions ooPolygon = new PolygonOptions()
                                        .points(pts).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue)));
                                mBaiduMap.addOverlay(ooPolygon);
                            }
                        }
                        break;
                    case 3:
                        // Polygon markers are not draggable and carry no id, so a polygon can only
                        // be changed by adding points or starting over.
                        lList.add(latLng);
                        option = new MarkerOptions().position(latLng)
                                .icon(bitmap);
                        mBaiduMap.addOverlay(option);
                        // A polygon needs at least three vertices, so the first two taps show
                        // markers only.
                        if (lList.size() > 2) {
                            OverlayOptions ooPolygon = new PolygonOptions()
                                    .points(lList).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue)));
                            // The map is cleared before the polygon is redrawn over all vertices,
                            // so from the third tap on the markers are gone and only the polygon
                            // shows.
                            mBaiduMap.clear();
                            mBaiduMap.addOverlay(ooPolygon);
                        }
                        break;
                }

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        // While a marker is dragged the whole overlay set is rebuilt on every drag event rather
        // than moved, so lList, radius and the drawn shape stay in step.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker dMarker) {
                // Dragging only matters once both points exist; with one point there is no shape
                // to redraw.
                if (lList.size() > 1) {
                    switch (type) {
                        case 1:
                            // After clear, both markers are re-added with ids 0 and 1 so later
                            // drags still resolve to the right slot; the changed slot comes from
                            // the dragged marker's id.
                            mBaiduMap.clear();
                            if (dMarker.getExtraInfo().getInt("id") == 0) {
                                lList.set(0, dMarker.getPosition());
                            } else {
                                lList.set(1, dMarker.getPosition());
                            }
                            option = new MarkerOptions().position(lList.get(0))
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            bundle.putInt("id", 0);
                            marker.setExtraInfo(bundle);
                            option = new MarkerOptions().position(lList.get(1))
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            bundle.putInt("id", 1);
                            marker.setExtraInfo(bundle);
                            // The radius is recomputed from the moved points so a save after a
                            // drag posts the new size.
                            radius = (int) DistanceUtil.getDistance(lList.get(0), lList.get(1));
                            OverlayOptions overlayOptions = new CircleOptions().center(lList.get(0)).
                                    fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue))).
                                    radius(radius);
                            mBaiduMap.addOverlay(overlayOptions);
                            break;
                        case 2:
                            mBaiduMap.clear();
                            if (dMarker.getExtraInfo().getInt("id") == 0) {
                                lList.set(0, dMarker.getPosition());
                            } else {
                                lList.set(1, dMarker.getPosition());
                            }
                            option = new MarkerOptions().position(lList.get(0))
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            bundle.putInt("id", 0);
                            marker.setExtraInfo(bundle);
                            option = new MarkerOptions().position(lList.get(1))
                                    .icon(bitmap).draggable(true);
                            marker = (Marker) mBaiduMap.addOverlay(option);
                            bundle = new Bundle();
                            bundle.putInt("id", 1);
                            marker.setExtraInfo(bundle);
                            // The missing corners are rebuilt the same way as in onMapClick so the
                            // rectangle stays axis-aligned.
                            LatLng a = new LatLng(lList.get(0).latitude, lList
                                    .get(1).longitude);
                            LatLng b = new LatLng(lList.get(1).latitude, lList
                                    .get(0).longitude);
                            List<LatLng> pts = new ArrayList<LatLng>();
                            pts.add(lList.get(0));
                            pts.add(a);
                            pts.add(lList.get(1));
                            pts.add(b);
                            OverlayOptions ooPolygon = new PolygonOptions()
                                    .points(pts).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue)));
                            mBaiduMap.addOverlay(ooPolygon);
                            break;
                    }
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
        // Changing shape discards all points and overlays, so a half-drawn shape never carries
        // over to another type.
        enclosure_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.circle_btn:
                        type = 1;
                        lList.clear();
                        markerList.clear();
                        mBaiduMap.clear();
                        break;
                    case R.id.rec_btn:
                        type = 2;
                        lList.clear();
                        markerList.clear();
                        mBaiduMap.clear();
                        break;
                    case R.id.poly_btn:
                        type = 3;
                        lList.clear();
                        markerList.clear();
                        mBaiduMap.clear();
                        break;
                }
            }
        });
        // Starts the drawing over for the current shape: points and overlays are dropped, while
        // type, name, times and options remain.
        begin_to_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.clear();
                markerList.clear();
                lList.clear();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post_enclosure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with a fade; save builds the fence for the current type from
        // lList and posts it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // A zero enter animation with fade_out only fades this screen away.
                overridePendingTransition(0, android.R.anim.fade_out);
                return true;
            case R.id.action_save:
                String name = enclosure_name.getText().toString();
                // Fewer than two points means no shape, and the save does nothing without telling
                // the user.
                if (lList.size() > 1) {
                    switch (type) {
                        case 1:
                            EnclosureBaseItem.Circle circlePostItem = new EnclosureBaseItem.Circle();
                            EnclosureCircleArea enclosureCircleArea = new
                                    EnclosureCircleArea();
                            EnclosurePoint enclosurePoint = new EnclosurePoint();
                            enclosurePoint.lat = lList.get(0).latitude;
                            enclosurePoint.lng = lList.get(0).longitude;
                            enclosureCircleArea.p = enclosurePoint;
                            // The circle is posted as centre point plus whole-metre radius; the
                            // rim point itself is not sent.
                            enclosureCircleArea.r = radius;
                            circlePostItem.obj = enclosureCircleArea;
                            circlePostItem.type = type;
                            circlePostItem.Attributes = attributes;
                            circlePostItem.StartTime = start;
                            circlePostItem.EndTime = end;
                            circlePostItem.Enable = true;
                            circlePostItem.Name = name;
                            // Setting Id only for an edited fence lets the same post both create
                            // and update.
                            if (fenceId != 0) {
                                circlePostItem.Id = fenceId;
                            }
                            try {
                                // The dialog is shown before the post and closed in
                                // onAsynchPostResult when the reply arrives.
                                startProgressDialog();
                                // Passing this routes the reply to this activity's
                                // onAsynchPostResult.
                                WebApi.postFence(this, circlePostItem, id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            EnclosureBaseItem.Rectangle rectangPostItem = new EnclosureBaseItem.Rectangle();
                            EnclosureRectangleArea enclosureRectangleArea = new
                                    EnclosureRectangleArea();

                            EnclosurePoint en1 = new EnclosurePoint();
                            en1.lat = lList.get(0).latitude;
                            en1.lng = lList.get(0).longitude;
                            EnclosurePoint en2 = new EnclosurePoint();
                            en2.lat = lList.get(1).latitude;
                            en2.lng = lList.get(1).longitude;
                            // lt takes the first point and rb the second, as tapped or dragged;
                            // their order is not changed to match the names.
                            enclosureRectangleArea.lt = en1;
                            enclosureRectangleArea.rb = en2;
                            rectangPostItem.obj = enclosureRectangleArea;
                            rectangPostItem.type = type;
                            rectangPostItem.StartTime = start;
                            rectangPostItem.EndTime = end;
                            rectangPostItem.Name = name;
                            rectangPostItem.Enable = true;
                            rectangPostItem.Attributes = attributes;
                            if (fenceId != 0) {
                                rectangPostItem.Id = fenceId;
                            }
                            try {
                                startProgressDialog();
                                WebApi.postFence(this, rectangPostItem, id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            // A polygon is saved only with three or more vertices; with two the
                            // save does nothing.
                            if (lList.size() > 2) {
                                EnclosureBaseItem.Polt polyPostItem = new EnclosureBaseItem.Polt();
                                List<EnclosurePoint> enList = new ArrayList<EnclosurePoint>();
                                for (LatLng latLng : lList) {
                                    EnclosurePoint point = new EnclosurePoint();
                                    point.lat = latLng.latitude;
                                    point.lng = latLng.longitude;
                                    enList.add(point);
                                }
                                polyPostItem.obj = enList;
                                polyPostItem.type = type;
                                polyPostItem.StartTime = start;
                                polyPostItem.EndTime = end;
                                polyPostItem.Name = name;
                                polyPostItem.Enable = true;
                                polyPostItem.Attributes = attributes;
                                if (fenceId != 0) {
                                    polyPostItem.Id = fenceId;
                                }
                                try {
                                    startProgressDialog();
                                    WebApi.postFence(this, polyPostItem, id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
                break;
        }
        // Every branch that does not return earlier ends here, so the save item also reaches the
        // superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAsynchPostResult(HttpHelper.AsyncPostResult<JsonResult<String>> result) {
        stopProgressDialog();
        if (result.result != null && result.result.Success) {
            Intent intent = new Intent();
            intent.putExtra("result", "sucess");
            // Success is reported with RESULT_CANCELED. Callers must check the "result" extra, not
            // the result code.
            setResult(RESULT_CANCELED, intent);
            finish();

        } else {
            String errorString;
            // A null result means no parsed reply, so a fixed string resource is shown; otherwise
            // the server's Error text is used.
            if (result.result == null)
                errorString = getResources().getString(
                        R.string.change_pass_word_failed);
            else {
                errorString = result.result.Error;
            }
            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Centres the map on the device once, for new fences only, since mLocClient is started only in
     * that case.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || bmapView == null || !locFlag)
                return;
            // The fix is already in bd09ll, as configured in init, so it can go straight into map
            // coordinates.
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            locFlag = false;
        }

        @Override
        public void onReceivePoi(BDLocation bdLocation) {

        }
    }

    /**
     * 查询圆形围栏
     */
    private class CircleClass implements HttpHelper.OnAsynchPostResult<EnclosureBaseItem.CircleResult> {

        /**
         * Rebuilds a stored circle as the same two-point form that map taps produce, so the drag
         * listener and save can treat it like a drawn one.
         */
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<EnclosureBaseItem.CircleResult> result) {
            if (result.result != null && result.result.Success) {
                // radius takes the server's value directly, and a save without a drag posts that
                // value again.
                EnclosurePoint enclosurePoint = result.result.Result.obj.p;
                radius = result.result.Result.obj.r;
                LatLng latLng = new LatLng(enclosurePoint.lat, enclosurePoint.lng);
                // 以经度偏移半径得到圆周上的一点
                LatLng latLng2 = new LatLng(enclosurePoint.lat, enclosurePoint.lng + radius / (111190.0 * Math.cos(Math.toRadians(enclosurePoint.lat))));
                lList.add(latLng);
                lList.add(latLng2);
                option = new MarkerOptions().position(latLng)
                        .icon(bitmap).draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(option);
                bundle = new Bundle();
                bundle.putInt("id", 0);
                marker.setExtraInfo(bundle);
                option = new MarkerOptions().position(latLng2)
                        .icon(bitmap).draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(option);
                bundle = new Bundle();
                bundle.putInt("id", 1);
                marker.setExtraInfo(bundle);
                // The drawn radius is measured between the two points rather than taken from r, so
                // the circle matches where the rim marker sits.
                OverlayOptions overlayOptions = new CircleOptions().center(latLng).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue))).radius((int) DistanceUtil.getDistance(lList.get(0), lList.get(1)));
                mBaiduMap.addOverlay(overlayOptions);
                // The map pans to the centre; mMapStatus is built here but only the newLatLng
                // update is animated, so the zoom is unchanged.
                mMapStatus = new MapStatus.Builder().target(latLng).zoom(12).build();
                mMapStatusUpdate = MapStatusUpdateFactory
                        .newLatLng(latLng);
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                // The form is filled after drawing, and its checkbox changes rebuild attributes
                // from the stored bits.
                initEdit(result.result.Result);
            }
        }
    }

    /**
     * 查询矩形围栏
     */
    private class RectangleClass implements HttpHelper.OnAsynchPostResult<EnclosureBaseItem.RectangleResult> {

        /**
         * Rebuilds a stored rectangle as two draggable corner markers with ids 0 and 1 plus the
         * four-corner polygon, matching the shape a user would have drawn.
         */
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<EnclosureBaseItem.RectangleResult> result) {
            if (result.result != null && result.result.Success) {
                lList.add(new LatLng(result.result.Result.obj.lt.lat, result.result.Result.obj.lt.lng));
                lList.add(new LatLng(result.result.Result.obj.rb.lat, result.result.Result.obj.rb.lng));
                //标点
                OverlayOptions option = new MarkerOptions().position(lList.get(0))
                        .icon(bitmap).draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(option);
                bundle = new Bundle();
                bundle.putInt("id", 0);
                marker.setExtraInfo(bundle);

                OverlayOptions optionNext = new MarkerOptions().position(lList.get(1))
                        .icon(bitmap).draggable(true);
                marker = (Marker) mBaiduMap.addOverlay(optionNext);
                bundle = new Bundle();
                bundle.putInt("id", 1);
                marker.setExtraInfo(bundle);

                // The other two corners are derived as in onMapClick: each takes the latitude of
                // one stored corner and the longitude of the other.
                LatLng a = new LatLng(lList.get(0).latitude, lList
                        .get(1).longitude);
                LatLng b = new LatLng(lList.get(1).latitude, lList
                        .get(0).longitude);
                List<LatLng> pts = new ArrayList<LatLng>();
                pts.add(lList.get(0));
                pts.add(a);
                pts.add(lList.get(1));
                pts.add(b);
                OverlayOptions ooPolygon = new PolygonOptions()
                        .points(pts).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue)));
                mBaiduMap.addOverlay(ooPolygon);
                // The map pans to the lt corner.
                mMapStatus = new MapStatus.Builder().target(lList.get(0)).zoom(12).build();
                mMapStatusUpdate = MapStatusUpdateFactory
                        .newLatLng(lList.get(0));
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                initEdit(result.result.Result);
            }
        }
    }

    /**
     * 查询多边形围栏
     */
    private class PolyClass implements HttpHelper.OnAsynchPostResult<EnclosureBaseItem.PoltResult> {

        /**
         * Loads a stored polygon's vertices into lList and draws it without markers, the same
         * state as after tapping in each vertex.
         */
        @Override
        public void onAsynchPostResult(HttpHelper.AsyncPostResult<EnclosureBaseItem.PoltResult> result) {
            if (result.result != null && result.result.Success) {
                // The vertices are appended in server order, so later taps extend the same polygon
                // and a save posts the old vertices plus the new ones.
                List<EnclosurePoint> polyList = result.result.Result.obj;
                for (EnclosurePoint en : polyList) {
                    lList.add(new LatLng(en.lat, en.lng));
                }

                OverlayOptions ooPolygon = new PolygonOptions()
                        .points(lList).fillColor(0xFF).stroke(new Stroke(5, getResources().getColor(R.color.btn_blue)));
                mBaiduMap.addOverlay(ooPolygon);
                // The map pans to the first vertex.
                mMapStatus = new MapStatus.Builder().target(lList.get(0)).zoom(12).build();
                mMapStatusUpdate = MapStatusUpdateFactory
                        .newLatLng(lList.get(0));
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
                initEdit(result.result.Result);
            }
        }
    }

    /**
     * 发起的dialog
     */
    private void startProgressDialog() {
        // The dialog is created on first use; later calls reuse it while it is still held.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    /**
     * dissdialog
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference makes the next startProgressDialog build a new dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // The map view gets each lifecycle change so it pauses and resumes its rendering with the
        // activity.
        bmapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        bmapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        bmapView.onDestroy();
        // Clearing the reference also makes the location listener ignore a fix that is already on
        // its way.
        bmapView = null;
        super.onDestroy();
    }
}
