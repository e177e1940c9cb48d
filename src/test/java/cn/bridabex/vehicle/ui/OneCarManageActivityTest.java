/*
 * Tests the single-vehicle settings screen, OneCarManageActivity, after a login. openCar waits
 * until the plate field shows the seed's plate, which means the config has loaded. One test reads
 * and edits the config: it runs a VIN round trip through VinActivity as a started-for-result
 * activity, checks the local checks on displacement and plate, then saves and reads the stored
 * config back through WebApi. The other tests leave the screen during loading, and unbind the
 * vehicle and check the terminals that remain.
 */
package cn.bridabex.vehicle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridabex.vehicle.AppTestCase;
import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.ConfigItem;
import cn.bridabex.vehicle.bean.LocationLogLiteItem;
import cn.bridabex.vehicle.http.SharedVariables;
import cn.bridabex.vehicle.http.WebApi;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * No screen of the app starts OneCarManageActivity; it is opened with the extras it reads: the
 * current vehicle's "tid" (a long) and its "position" in the caller's list.
 */
public class OneCarManageActivityTest extends AppTestCase {

	private static String text(OneCarManageActivity car, int id) {
		return ((TextView) car.findViewById(id)).getText().toString();
	}

	/** Logs in and opens the current vehicle's settings, loaded from the server. */
	private static OneCarManageActivity openCar() {
		login();
		Intent intent = new Intent();
		intent.putExtra("tid", SharedVariables.getInstance().terminal.tid);
		intent.putExtra("position", 0);
		OneCarManageActivity car = open(OneCarManageActivity.class, intent);
		// The plate field is filled from the loaded config, so it serves as the sign the load has
		// finished.
		waitUntil(() -> text(car, R.id.licence_num_text).equals("沪A12345"));
		return car;
	}

	private static boolean autoShown(OneCarManageActivity car) {
		// The selected gearbox option is drawn in white, so the automatic label's colour shows
		// which option is chosen.
		return ((TextView) car.findViewById(R.id.txtGearboxAuto)).getCurrentTextColor() == car.getColor(R.color.white);
	}

	@Test
	public void configShownEditedAndSaved() throws Exception {
		OneCarManageActivity car = openCar();
		assertEquals("大众", text(car, R.id.txtVehicleBrand));
		assertEquals("朗逸", text(car, R.id.txtVehicleModel));
		assertEquals("LSVAU2180N2123456", text(car, R.id.txtVehicleVINCode));
		assertEquals("1.6", text(car, R.id.editVehicleDisplacement));
		assertEquals("L", text(car, R.id.txtVehicleDisplacementUnit));
		assertEquals("2025-01-01", text(car, R.id.begin));
		assertEquals("2027-12-31", text(car, R.id.end));
		assertTrue(autoShown(car));

		// the first tap after loading an automatic gearbox switches to manual
		car.findViewById(R.id.llGearboxTypeSelector).performClick();
		assertFalse(autoShown(car));

		car.findViewById(R.id.llVehicleVinCode).performClick();
		// The VIN row starts VinActivity for a result, and 10 is the request code the screen
		// expects back.
		IntentForResult asked = shadowOf(car).getNextStartedActivityForResult();
		assertEquals(10, asked.requestCode);
		VinActivity vin = open(VinActivity.class, asked.intent);
		((EditText) vin.findViewById(R.id.editVinCode)).setText("LSVAU2180N2654321");
		shadowOf(vin).clickMenuItem(R.id.action_vin);
		assertTrue(vin.isFinishing());
		assertEquals("LSVAU2180N2654321", shadowOf(vin).getResultIntent().getStringExtra("vin"));
		// receiveResult matches the result to the started Intent, so the screen's result handler
		// gets request code 10 and puts the new VIN in the field.
		shadowOf(car).receiveResult(asked.intent, shadowOf(vin).getResultCode(), shadowOf(vin).getResultIntent());
		assertEquals("LSVAU2180N2654321", text(car, R.id.txtVehicleVINCode));

		EditText displacement = (EditText) car.findViewById(R.id.editVehicleDisplacement);
		displacement.setText("");
		// An empty displacement is refused on the screen with a toast, before any request.
		car.findViewById(R.id.btn_save).performClick();
		assertEquals("排量格式不正确", ShadowToast.getTextOfLatestToast());
		// Displacement is restored so the next save gets as far as the plate check.
		displacement.setText("1.6");

		EditText plate = (EditText) car.findViewById(R.id.licence_num_text);
		plate.setText("");
		car.findViewById(R.id.btn_save).performClick();
		// The empty plate is refused by an error on the field itself.
		assertEquals("车牌号不能为空", plate.getError().toString());

		plate.setText("沪A54321");
		((EditText) car.findViewById(R.id.txtVehicleBrand)).setText("上汽大众");
		car.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(plate.getError());
		// The config is read straight from the server by the first vehicle's tid, to show the save
		// reached it.
		ConfigItem.ConfigResult config = fetch(l -> WebApi.getCarConfig(l, "14500010001"));
		ConfigItem saved = config.Result;
		assertEquals("沪A54321", saved.license);
		assertEquals("上汽大众", saved.brand);
		assertEquals("LSVAU2180N2654321", saved.vin);
		// The gearbox switched in the earlier tap was saved as not automatic.
		assertFalse(saved.isautobox);
	}

	@Test
	public void closingDuringLoadClosesItsDialog() {
		login();
		// Only "tid" is passed; the dialog must still close when the screen is left during its
		// load.
		leaveWhileLoading(OneCarManageActivity.class,
				new Intent().putExtra("tid", SharedVariables.getInstance().terminal.tid));
	}

	@Test
	public void unbindDropsTerminal() throws Exception {
		OneCarManageActivity car = openCar();
		// The delete menu item unbinds the vehicle after the confirm dialog is accepted.
		shadowOf(car).clickMenuItem(R.id.action_delete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定解除绑定?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes after a successful unbind.
		waitUntil(car::isFinishing);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		LocationLogLiteItem.LocationResultList terminals = fetch(l -> WebApi.getTerminal(l));
		List<LocationLogLiteItem> left = terminals.Result;
		// Of the seed's two terminals, only the second remains after the unbind.
		assertEquals(1, left.size());
		assertEquals(14500010002L, left.get(0).tid);
	}
}
