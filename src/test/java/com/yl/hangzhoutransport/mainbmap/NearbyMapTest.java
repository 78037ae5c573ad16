/*
 * Drives MainBMapInfo's layer buttons, place search, long-press point picking and sharing, and
 * reads results as text from the overlays on its MapView. layer formats an overlay's items with
 * four-decimal coordinates, press clicks a button and waits for that overlay, and search types a
 * place and waits for the list of matches. The private fields pop, listener, mPopView and content
 * are reached by reflection where no view can be clicked or read.
 */
package com.yl.hangzhoutransport.mainbmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.yl.hangzhoutransport.AppHost;
import com.yl.hangzhoutransport.R;
import com.yl.hangzhoutransport.TitleActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The map of what is around me or around a searched place, with its layers. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {

	/** The items of the map's overlay of that class, "title lat,lon; ..." (null if not on the map). */
	static String layer(MainBMapInfo map, Class<? extends Overlay> cls) {
		Overlay o = AppHost.overlay(map, cls);
		if (o == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		// Every class looked up here is treated as an ItemizedOverlay, and each entry of
		// getAllItem is cast to OverlayItem.
		for (Object i : ((ItemizedOverlay<?>) o).getAllItem()) {
			OverlayItem item = (OverlayItem) i;
			// Points hold microdegrees, so dividing by 1E6 gives degrees: a latitude of 30258900
			// prints as 30.2589.
			s.append(String.format("%s %.4f,%.4f; ", item.getTitle(), item.getPoint().getLatitudeE6() / 1E6,
					item.getPoint().getLongitudeE6() / 1E6));
		}
		return s.toString();
	}

	/** Taps a layer button and waits until its overlay is on the map. */
	static String press(final MainBMapInfo map, int button, final Class<? extends Overlay> cls) {
		AppHost.click(map, button);
		// press waits until layer stops returning null, then reads the items once more for its
		// result.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layer(map, cls) != null;
			}
		});
		return layer(map, cls);
	}

	@Test
	public void layersShowWhatIsAroundMeAndToggle() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		// item0 and item1 are the two stations that the bottom text counts as 2 stations with 4
		// lines.
		assertEquals("item0 30.2589,120.1640; item1 30.2554,120.1620; ",
				press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class));
		assertEquals("周围有2个公交站点,有4条公交线路经过",
				AppHost.text(map, R.id.lytBtmBus_tv));
		// the bus running on K7路 between 龙翔桥 and 官巷口 at 08:20
		assertEquals("mLoction 30.2566,120.1690; ", press(map, R.id.lytBtmBus_llytrunBus, ItemizedOverlay.class));
		assertEquals("item0 30.2595,120.1646; item1 30.2570,120.1614; ",
				press(map, R.id.mainMView_lytBike, NearbyBikeOverlay.class));
		assertEquals("SubWay龙翔桥 30.2587,120.1660; SubWay凤起路 30.2675,120.1680; "
				+ "SubWay凤起路 30.2672,120.1692; ",
				press(map, R.id.mainMView_lytSubWay, NearbySubWayOverlay.class));
		assertEquals("WaterBus湖滨码头(湖滨路) 30.2580,120.1605; ",
				press(map, R.id.mainMView_lytWaterBus, NearbyWaterBusOverlay.class));
		assertEquals("item0 30.2600,120.1630; item1 30.2568,120.1631; ",
				press(map, R.id.mainMView_lytStop, NearbyParkOverlay.class));
		assertEquals("item0 30.2575,120.1635; ", press(map, R.id.mainMView_lytMicroBus, NearbyMicroBusOverlay.class));
		assertEquals("road1 30.2610,120.1650; ", press(map, R.id.mainMView_lytRoad, NearbyLive.class));

		// A second click on a pressed button removes only its own overlay. The bike and micro-bus
		// layers stay, and pressing bus again brings back the same two stations.
		AppHost.click(map, R.id.mainMView_lytBus);
		assertNull(layer(map, NearbyBusOverlay.class));
		assertEquals("item0 30.2595,120.1646; item1 30.2570,120.1614; ", layer(map, NearbyBikeOverlay.class));
		assertEquals("item0 30.2575,120.1635; ", layer(map, NearbyMicroBusOverlay.class));
		AppHost.click(map, R.id.mainMView_lytBike);
		assertNull(layer(map, NearbyBikeOverlay.class));
		assertEquals("item0 30.2589,120.1640; item1 30.2554,120.1620; ",
				press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class));
	}

	@Test
	public void searchedPlaceBecomesTheCentreOfTheLayers() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		// Two places match, and the first is picked. MyOverLay then marks it with its address as
		// the title.
		ListView found = search(map, "武林广场");
		assertEquals(2, found.getAdapter().getCount());
		View row = AppHost.row(found, 0);
		assertEquals("武林广场", AppHost.text(row, R.id.mapListview_tv));
		found.performItemClick(row, 0, 0);
		AppHost.idle();
		assertEquals("下城区延安路530号 30.2722,120.1636; ", layer(map, MainBMapInfo.MyOverLay.class));
		// After the pick, the bus layer loads around the new point and finds one station there,
		// not the two near the starting position.
		assertEquals("item0 30.2700,120.1649; ", press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class));
	}

	/** Types the place in the map's search box, searches, and gives the list of places found. */
	private static ListView search(MainBMapInfo map, String place) {
		((EditText) map.findViewById(R.id.mainMView_extSelect)).setText(place);
		AppHost.click(map, R.id.mainMView_llytSelect);
		final ListView found = (ListView) map.findViewById(R.id.top_listview);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getVisibility() == View.VISIBLE && found.getAdapter() != null;
			}
		});
		return found;
	}

	@Test
	public void aNewPointKeepsNoLayerOfTheOldOne() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		press(map, R.id.mainMView_lytStop, NearbyParkOverlay.class);
		// Position 0 picks the first place found, with the row view passed as null. The parking
		// layer was on for the old point.
		search(map, "杭州火车东站").performItemClick(null, 0, 0);
		AppHost.idle();
		// no parking around 火车东站; turning the bus layer on and off rebuilds the map
		AppHost.click(map, R.id.mainMView_lytStop);
		// Pressing parking now searches around 火车东站 and reports the empty result with a toast.
		AppHost.waitToast("查询无结果");
		assertEquals("item0 30.2905,120.2128; ", press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class));
		AppHost.click(map, R.id.mainMView_lytBus);
		// After bus is turned on and off again, no parking overlay from the old point remains.
		assertNull(layer(map, NearbyParkOverlay.class));
	}

	@Test
	public void longPressPicksThePointUnderTheFinger() throws Exception {
		final MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class);
		MapView view = (MapView) map.findViewById(R.id.main_bmapview);
		// Pixel 0,0 is converted to a map point before the touch, so the expected text matches
		// where the finger goes down.
		GeoPoint under = view.getProjection().fromPixels(0, 0);
		String point = String.format("%.4f,%.4f", under.getLatitudeE6() / 1E6, under.getLongitudeE6() / 1E6);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched and no ACTION_UP follows, so the finger stays down, as a
		// long press needs.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layer(map, MainBMapInfo.SelectPointItem.class) != null;
			}
		});
		assertEquals("选择以此为查询点 " + point + "; ", layer(map, MainBMapInfo.SelectPointItem.class));
		// a tap on the bubble (the map SDK hands it to the bubble's listener)
		Field pop = MainBMapInfo.class.getDeclaredField("pop"), listener = PopupOverlay.class.getDeclaredField("listener");
		// The bubble's listener is private to PopupOverlay, so it is read from the map's pop field
		// and called with index 0.
		pop.setAccessible(true);
		listener.setAccessible(true);
		((PopupClickListener) listener.get(pop.get(map))).onClickedPopup(0);
		// MyOverLay now sits on the picked point, titled with that point's address.
		assertEquals("上城区延安路98号 " + point + "; ", layer(map, MainBMapInfo.MyOverLay.class));
		// the layers start unpressed, as after a search pick: a tap on 公交 loads around the point
		assertEquals("item0 30.2589,120.1640; ", press(map, R.id.mainMView_lytBus, NearbyBusOverlay.class));
		// zoomed out, a second long press: the bubble on the map gives the new point's address
		view.getController().setZoom(12);
		// After the zoom changes, the same pixel 0,0 falls on another place, whose address the
		// bubble then shows.
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layer(map, MainBMapInfo.SelectPointItem.class) != null;
			}
		});
		// The bubble view is the SelectPointItem overlay's private mPopView, read here to check
		// its textInfo.
		Field bubble = MainBMapInfo.SelectPointItem.class.getDeclaredField("mPopView");
		bubble.setAccessible(true);
		View shown = (View) bubble.get(AppHost.overlay(map, MainBMapInfo.SelectPointItem.class));
		assertEquals("西湖区余杭塘路866号", ((TextView) shown.findViewById(R.id.textInfo)).getText().toString());
	}

	@Test
	public void aWaterBusPierIsSharedWithItsNameAndLines() throws Exception {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		press(map, R.id.mainMView_lytWaterBus, NearbyWaterBusOverlay.class);
		// onTap(0) selects the only pier, 湖滨码头, so the share text below describes it.
		AppHost.overlay(map, NearbyWaterBusOverlay.class).onTap(0);
		AppHost.click(map, R.id.lytBtm_btnShare);
		// The share menu is a popup window, reached through the application shadow's latest popup
		// so its sina entry can be clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.traffic_status_index_share_pop_sina).performClick();
		// content is declared in TitleActivity, so the field is looked up there and its value read
		// from the map.
		Field content = TitleActivity.class.getDeclaredField("content");
		content.setAccessible(true);
		assertEquals("位于[上城区湖滨路西湖边]的水上巴士站点[湖滨码头]经过的巴士为：1辆,具体为：[西湖水上巴士,],\n"
				+ map.getString(R.string.share_moreinfo), content.get(map));
	}

	@Test
	public void searchWithNothingTypedOrNothingFound() {
		MainBMapInfo map = AppHost.open(MainBMapInfo.class);
		AppHost.click(map, R.id.mainMView_llytSelect);
		// With the box empty, the toast is read at once. A search for an unknown place answers
		// later, so it needs waitToast.
		assertEquals("查找内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) map.findViewById(R.id.mainMView_extSelect)).setText("火星基地");
		AppHost.click(map, R.id.mainMView_llytSelect);
		AppHost.waitToast("抱歉，未找到结果");
	}
}
