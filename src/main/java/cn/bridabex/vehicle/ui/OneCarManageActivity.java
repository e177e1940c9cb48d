/*
 * Edits one vehicle's configuration, identified by the "tid" extra. onCreate shows the progress
 * dialog and fetches the config through WebApi; the GetCarConfig callback replaces configItem and
 * fills the form in init(). Gearbox taps, the unit dialog and the VIN returned from VinActivity
 * write straight into configItem, and Save copies the text fields into it before posting it.
 * Unbinding from the menu posts with the activity itself as callback, which broadcasts the change
 * and finishes on success. All three requests share one progress dialog that each callback
 * dismisses.
 */
package cn.bridabex.vehicle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridabex.vehicle.R;
import cn.bridabex.vehicle.bean.ConfigItem;
import cn.bridabex.vehicle.bean.ConfigItem.ConfigResult;
import cn.bridabex.vehicle.bean.JsonResult.JsonResultBoolean;
import cn.bridabex.vehicle.http.HttpHelper.AsyncPostResult;
import cn.bridabex.vehicle.http.HttpHelper.OnAsynchPostResult;
import cn.bridabex.vehicle.http.HttpHelper.PostTask;
import cn.bridabex.vehicle.http.WebApi;

public class OneCarManageActivity extends BaseActivity implements
		OnAsynchPostResult<JsonResultBoolean> {
	private TextView txtGearboxHander;
	private TextView txtGearboxAuto;
	private LinearLayout llVehicleVinCode;
	private TextView begin;
	private TextView end;
	private TextView txtVehicleDisplacementUnit;
	private LinearLayout llGearboxTypeSelector;
	private EditText editVehicleDisplacement;
	private ImageView imgVehicleDisplacementUnit;
	private Button btn_save;
	/**
	 * Mirrors configItem.isautobox: true means automatic, drawn by boxOn(), false means manual,
	 * drawn by boxOff().
	 */
	private boolean boxFlag;
	private EditText licence_num_text;
	private EditText txtVehicleBrand;
	private EditText txtVehicleModel;
	private TextView txtVehicleVINCode;
	/**
	 * Terminal id from the launching intent, 0 if absent, sent as a string to every WebApi call
	 * here.
	 */
	private long tid;
	/**
	 * Shared by postConfig() and unBind(), so starting either one cancels a pending request of the
	 * other.
	 */
	private PostTask<JsonResultBoolean> task;
	private ProgressDialog mProDialog;
	/**
	 * Holds defaults until a successful fetch replaces the whole object, so edits made before that
	 * fetch arrives are lost.
	 */
	private ConfigItem configItem = new ConfigItem();
	/**
	 * List position from the launching intent, only passed back in the unbind broadcast.
	 */
	private int position;
	private PostTask<ConfigResult> getTask;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_car_manage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		boxFlag = true;
		Intent intent = getIntent();
		tid = intent.getLongExtra("tid", 0);
		position = intent.getIntExtra("position", 0);
		begin = (TextView) findViewById(R.id.begin);
		end = (TextView) findViewById(R.id.end);
		licence_num_text = (EditText) findViewById(R.id.licence_num_text);
		txtVehicleBrand = (EditText) findViewById(R.id.txtVehicleBrand);
		txtVehicleModel = (EditText) findViewById(R.id.txtVehicleModel);
		txtVehicleVINCode = (TextView) findViewById(R.id.txtVehicleVINCode);
		txtGearboxHander = (TextView) findViewById(R.id.txtGearboxHander);
		txtGearboxAuto = (TextView) findViewById(R.id.txtGearboxAuto);
		txtVehicleDisplacementUnit = (TextView) findViewById(R.id.txtVehicleDisplacementUnit);
		llGearboxTypeSelector = (LinearLayout) findViewById(R.id.llGearboxTypeSelector);
		llVehicleVinCode = (LinearLayout) findViewById(R.id.llVehicleVinCode);
		editVehicleDisplacement = (EditText) findViewById(R.id.editVehicleDisplacement);
		imgVehicleDisplacementUnit = (ImageView) findViewById(R.id.imgVehicleDisplacementUnit);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Listeners are attached before the fetch starts, so the form can be edited while the
		// dialog is up.
		initView();
		startProgressDialog();
		getConfig();
	}

	private void initView() {
		// 传速器 切换
		llGearboxTypeSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips both the highlight and configItem.isautobox, keeping boxFlag and
				// the bean in step.
				if (boxFlag) {
					boxOff();
					boxFlag = false;
					configItem.isautobox = false;
				} else {
					boxOn();
					boxFlag = true;
					configItem.isautobox = true;
				}
			}
		});

		// vin码
		llVehicleVinCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent vinIntent = new Intent(OneCarManageActivity.this,
						VinActivity.class);
				// Request code 10 is matched in onActivityResult together with result code 10.
				startActivityForResult(vinIntent, 10);
			}
		});

		// 排量单位选择
		imgVehicleDisplacementUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OneCarManageActivity.this);
				builder.setTitle("");
				builder.setItems(new String[] { "L", "T" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is "L" and sets dpunitlitre true, index 1 is "T" and
								// sets it false; init() maps the flag back the same way.
								switch (which) {
								case 0:
									txtVehicleDisplacementUnit.setText("L");
									configItem.dpunitlitre = true;
									break;
								case 1:
									txtVehicleDisplacementUnit.setText("T");
									configItem.dpunitlitre = false;
									break;
								default:
									break;
								}
							}
						});
				builder.create().show();
			}
		});
		// 保存
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// License, brand and model are written into configItem before the displacement
				// check, so they stay updated even when that check aborts the save.
				configItem.license = licence_num_text.getText().toString();
				configItem.brand = txtVehicleBrand.getText().toString();
				configItem.model = txtVehicleModel.getText().toString();
				try {
					// "1.6" gives 1.6; an empty or non-numeric field throws NumberFormatException,
					// shows the toast and skips posting.
					configItem.displacement = Double
							.valueOf(editVehicleDisplacement.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(OneCarManageActivity.this, "排量格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// Clears any earlier error so it only shows while the plate is still empty.
				licence_num_text.setError(null);
				if (TextUtils.isEmpty(configItem.license)) {
					licence_num_text.setError("车牌号不能为空");
				} else {
					startProgressDialog();
					postConfig();
				}
			}

		});
	}

	
	/**
	 * Copies every displayed field from configItem into the views and resets the gearbox highlight
	 * to match isautobox.
	 */
	private void init() {
		licence_num_text.setText(configItem.license);
		txtVehicleBrand.setText(configItem.brand);
		txtVehicleModel.setText(configItem.model);
		txtVehicleVINCode.setText(configItem.vin);
		// String concatenation renders a whole number such as 2 as "2.0".
		editVehicleDisplacement.setText(configItem.displacement + "");
		txtVehicleDisplacementUnit.setText(configItem.dpunitlitre ? "L" : "T");
		// Service dates are optional and formatted as yyyy-MM-dd only when present; otherwise the
		// views keep their layout text.
		if (configItem.sevicestart != null)
			begin.setText(DateFormat.format("yyyy-MM-dd", configItem.sevicestart));
		if (configItem.serviceend != null)
			end.setText(DateFormat.format("yyyy-MM-dd", configItem.serviceend));
		if (configItem.isautobox) {
			boxOn();
			boxFlag = true;
		} else {
			boxOff();
			boxFlag = false;
		}

	}

	

	/**
	 * 获取车辆配置数据
	 */
	private class GetCarConfig implements
			OnAsynchPostResult<ConfigItem.ConfigResult> {
		@Override
		public void onAsynchPostResult(AsyncPostResult<ConfigResult> result) {
			// The dialog closes on failure too, but the form is refilled only when the response
			// exists and reports Success.
			stopProgressDialog();
			if (result.result != null && result.result.Success) {
				configItem = result.result.Result;
				init();
			}
		}

	}

	/**
	 * 提交 车辆配置数据
	 */
	private class PostCarConfig implements
			OnAsynchPostResult<JsonResultBoolean> {

		@Override
		public void onAsynchPostResult(AsyncPostResult<JsonResultBoolean> result) {
			stopProgressDialog();
			// Nothing is shown on failure; the dialog simply closes.
			if (result.result != null && result.result.Success) {
				Toast.makeText(OneCarManageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}

		}

	}

	// 获取车辆配置数据
	private void getConfig() {
		// Any pending fetch is cancelled before the new task replaces the reference.
		if (getTask != null)
			getTask.cancel(false);
		try {
			getTask = WebApi.getCarConfig(new GetCarConfig(), tid + "");
		} catch (Exception e) {
			// If WebApi throws, the exception message is shown as a toast and no callback will
			// arrive.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// 提交车辆配置
	private void postConfig() {
		if (task != null)
			task.cancel(false);
		try {
			task = WebApi.postCarConfig(new PostCarConfig(), configItem);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("ShowToast")
	private void unBind() {
		if (task != null)
			task.cancel(false);
		try {
			// Passes the activity itself as callback, so its onAsynchPostResult handles only
			// unbind results, while postConfig uses PostCarConfig.
			task = WebApi.unBind(this, tid + "");
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_one_car_manage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up button closes the screen with a fade-out and no enter animation.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, android.R.anim.fade_out);
			break;
		// Unbinding asks for confirmation first; only the positive button opens the dialog and
		// sends the request.
		case R.id.action_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OneCarManageActivity.this);
			builder.setTitle("确定解除绑定?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startProgressDialog();
					unBind();
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		default:
			// Other items fall through to the base class, whose return value is passed on.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onAsynchPostResult(AsyncPostResult<JsonResultBoolean> result) {
		stopProgressDialog();
		if (result.result != null && result.result.Success) {
			Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_LONG)
					.show();
			// The broadcast carries the position and tid received at launch, so a receiver can
			// tell which vehicle was unbound before this screen closes.
			Intent intent = new Intent("net.obd.app.action.APP_CHANGE");
			intent.putExtra("name", "carUnbind");
			intent.putExtra("position", position);
			intent.putExtra("tid", tid);
			sendBroadcast(intent);
			finish();
		} else {
			// Any failure, including a null response, gets the same retry message and leaves the
			// screen open.
			Toast.makeText(getApplicationContext(), "网络暂时比较拥堵,请重试",
					Toast.LENGTH_LONG).show();

		}
	}

	private void boxOn() {
		llGearboxTypeSelector.setBackgroundResource(R.drawable.bg_select_right);
		txtGearboxAuto.setTextColor(getResources().getColor(R.color.white));
		txtGearboxHander.setTextColor(getResources().getColor(
				R.color.gray_text_color));
	}

	private void boxOff() {
		llGearboxTypeSelector.setBackgroundResource(R.drawable.bg_select_left);
		txtGearboxAuto.setTextColor(getResources().getColor(
				R.color.gray_text_color));
		txtGearboxHander.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 10; the VIN is applied to the view and to configItem so a later save
		// sends it.
		if (requestCode == 10 && resultCode == 10) {
			txtVehicleVINCode.setText(data.getStringExtra("vin"));
			configItem.vin = data.getStringExtra("vin");
		}
	}

	private void startProgressDialog() {
		// Creating only when null means overlapping requests share one dialog and the first
		// callback to return closes it; the last argument lets the user cancel it.
		if (mProDialog == null) {
			mProDialog = ProgressDialog.show(this, null, "加载中，请稍后...",
					true, true);
		}
	}

	private void stopProgressDialog() {
		if (mProDialog != null) {
			mProDialog.dismiss();
			// Clearing the field lets the next startProgressDialog() create a fresh dialog.
			mProDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the window, not after it.
		stopProgressDialog();
		super.onDestroy();
	}

}
