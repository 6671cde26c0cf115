/*
 * Checks that a hotel detail's address row opens the map screen titled with the hotel, with both
 * the camera and the marker on the hotel's coordinates.
 */
package scheduledetails;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import xlk.hotel.helper.beijing.R;
import support.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The address row opens the map, centred on a marker at the hotel's coordinates. */
	@Test
	public void markerAtTheHotel() throws Exception {
		HotelDetailActivity d = Screens.hotel(Screens.list(1), "108");
		d.findViewById(R.id.v_address).performClick();
		MapActivity map = Screens.next(d, MapActivity.class);
		assertEquals("王府华庭酒店", Screens.tv(map, R.id.title_text).getText().toString());
		// Target and zoom are read from the map's current status.
		MapStatus status = ((MapView) map.findViewById(R.id.bmap)).getMap().getMapStatus();
		assertEquals("39.9142,116.4108 13.5", status.target.latitude + "," + status.target.longitude + " " + status.zoom);
		// The marker is read from the activity's private mPointMarker field by reflection and must
		// sit at the same coordinates as the camera target.
		Marker marker = ReflectionHelpers.getField(map, "mPointMarker");
		assertEquals("39.9142,116.4108", marker.getPosition().latitude + "," + marker.getPosition().longitude);
	}
}
