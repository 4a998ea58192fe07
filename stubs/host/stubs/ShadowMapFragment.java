/*
 * Stands in for Google Maps (play-services-maps' MapFragment / GoogleMap), which draws through
 * Google Play services, and those cannot run here. No renderer is rebuilt: this Robolectric shadow
 * of MapFragment.getMapAsync hands the callback a real com.google.android.gms.maps.GoogleMap whose
 * delegate (IGoogleMapDelegate, normally the Play services map) is a java.lang.reflect.Proxy that
 * records what the code draws: polylines (their points), markers (their positions, then every
 * setPosition move, icon and anchor) and camera moves. The factories the code calls,
 * CameraUpdateFactory.newLatLngBounds and BitmapDescriptorFactory.fromResource, get Proxy delegates
 * the same way (installed through their public zza(...) init methods). Only the members
 * PlayBackActivity calls are answered; any other call fails with UnsupportedOperationException.
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package stubs;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MapFragment.class)
public class ShadowMapFragment {

    /** A polyline added to a map. */
    public static class MapPolyline {
        public final List<LatLng> points;
        public final int color;
        public final float width;

        MapPolyline(PolylineOptions options) {
            points = new ArrayList<>(options.getPoints());
            color = options.getColor();
            width = options.getWidth();
        }
    }

    /** A marker added to a map: positions.get(0) is where it was added, later entries its moves. */
    public static class MapMarker {
        public final List<LatLng> positions = new CopyOnWriteArrayList<>();
        /** The resource id given to BitmapDescriptorFactory.fromResource, or 0 without an icon. */
        public final int iconResource;
        public volatile float anchorU;
        public volatile float anchorV;

        MapMarker(MarkerOptions options) {
            positions.add(options.getPosition());
            iconResource = options.getIcon() == null ? 0 : (Integer) ObjectWrapper.unwrap(options.getIcon().zzb());
            anchorU = options.getAnchorU();
            anchorV = options.getAnchorV();
        }

        public LatLng getPosition() {
            return positions.get(positions.size() - 1);
        }
    }

    /** A camera move to fit bounds with a padding in pixels, as CameraUpdateFactory.newLatLngBounds makes it. */
    public static class CameraMove {
        public final LatLngBounds bounds;
        public final int padding;

        CameraMove(LatLngBounds bounds, int padding) {
            this.bounds = bounds;
            this.padding = padding;
        }
    }

    public static final List<GoogleMap> maps = new CopyOnWriteArrayList<>();
    public static final List<MapPolyline> polylines = new CopyOnWriteArrayList<>();
    public static final List<MapMarker> markers = new CopyOnWriteArrayList<>();
    public static final List<CameraMove> cameraMoves = new CopyOnWriteArrayList<>();

    /** Clears the recordings; tests call it before each run. */
    public static void reset() {
        maps.clear();
        polylines.clear();
        markers.clear();
        cameraMoves.clear();
    }

    /** As with Play services, the map is handed over later on the main thread. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Called off the main thread this still works, whereas the library's getMapAsync throws
        // IllegalStateException there.
        initFactories();
        // Each call builds a new GoogleMap, whereas a real MapFragment hands every callback the
        // same map.
        GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "addPolyline":
                    polylines.add(new MapPolyline((PolylineOptions) args[0]));
                    // Every call on this Polyline throws, remove included, whereas a real Polyline
                    // carries it out.
                    return delegate(zzz.class, (n, a) -> unsupported("Polyline." + n));
                case "addMarker":
                    MapMarker marker = new MapMarker((MarkerOptions) args[0]);
                    markers.add(marker);
                    return delegate(zzt.class, (n, a) -> {
                        switch (n) {
                            case "setPosition":
                                marker.positions.add((LatLng) a[0]);
                                return null;
                            case "setAnchor":
                                marker.anchorU = (Float) a[0];
                                marker.anchorV = (Float) a[1];
                                return null;
                            default:
                                // Marker calls other than setPosition and setAnchor throw here,
                                // unlike a real Marker.
                                return unsupported("Marker." + n);
                        }
                    });
                case "moveCamera":
                    // The move is only recorded, so the camera position stays where it was.
                    cameraMoves.add(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    return null;
                default:
                    return unsupported("GoogleMap." + name);
            }
        }));
        maps.add(map);
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private static void initFactories() {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, (name, args) -> {
            if (name.equals("newLatLngBounds")) {
                return ObjectWrapper.wrap(new CameraMove((LatLngBounds) args[0], (Integer) args[1]));
            }
            return unsupported("CameraUpdateFactory." + name);
        }));
        // zza keeps the first delegate it was given, so this takes effect once per sandbox.
        BitmapDescriptorFactory.zza(delegate(zze.class, (name, args) -> {
            if (name.equals("zza") && args.length == 1 && args[0] instanceof Integer) {
                return ObjectWrapper.wrap(args[0]); // fromResource(int)
            }
            return unsupported("BitmapDescriptorFactory." + name);
        }));
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static <T> T delegate(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args);
            }
            return answer.answer(method.getName(), args == null ? new Object[0] : args);
        }));
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return proxy.getClass().getInterfaces()[0].getSimpleName() + " stand-in";
        }
    }

    private static Object unsupported(String what) {
        throw new UnsupportedOperationException(what + " is not part of the Maps stand-in");
    }
}
