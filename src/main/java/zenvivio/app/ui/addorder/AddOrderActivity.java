/*
 * Screen for entering a sale order: it binds the form fields, shows picked images in a
 * three-column grid through PublicAddImageAdapter and opens unit pickers. Tapping the adapter's
 * add cell calls selectPhoto, which starts the Matisse picker under request code 1.
 * onActivityResult then takes the chosen paths, replaces the contents of mSelectList (the list
 * handed to the adapter) and refreshes the adapter. The price and weight unit labels each open a
 * ListSelectDialog with a fixed list, and back finishes the activity. Permission results are only
 * logged.
 */
package zenvivio.app.ui.addorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

import zenvivio.app.R;
import zenvivio.app.ui.dialog.ListSelectDialog;

/**
 * 发布订单
 *
 */
public class AddOrderActivity extends AppCompatActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private PublicAddImageAdapter imageAdapter;
	/**
	 * The list handed to the adapter at creation; on each pick its contents are replaced, while
	 * the field itself is never reassigned.
	 */
	private List<String> mSelectList = new ArrayList<>();
    /**
     * Raw path list from the last successful pick; it is null until then.
     */
    List<String> mSelected;

	private EditText etTitle, etNum, etPrice, etPhone, etDesc;
	private TextView tvAdress, tvWeightUnit, tvPriceUnit;
	private CheckBox cbStatus1, cbStatus2;
	private Button btnCommit;


	/**
	 * 外部存储权限
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * 请求权限码
	 */
	public static final int REQUEST_PERMISSION_CODE = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order);


		recyclerView = findViewById(R.id.recycler_view);
		etTitle = findViewById(R.id.et_title);
		etNum = findViewById(R.id.et_num);
		etPrice = findViewById(R.id.et_price);
		etPhone = findViewById(R.id.et_phone);
		tvAdress = findViewById(R.id.tv_adress);
		cbStatus1 = findViewById(R.id.cb_status1);
		cbStatus2 = findViewById(R.id.cb_status2);
		etDesc = findViewById(R.id.et_desc);
		tvWeightUnit = findViewById(R.id.tv_weight_unit);
		tvPriceUnit = findViewById(R.id.tv_price_unit);

		TextView title = findViewById(R.id.title);
		// The activity is the single click listener, and onClick dispatches on view id.
		findViewById(R.id.btn_commit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		tvAdress.setOnClickListener(this);
		tvWeightUnit.setOnClickListener(this);
		tvPriceUnit.setOnClickListener(this);

		title.setText("我要卖货");


		// The two-argument constructor gives DEFAULT_MAX_NUM as the cap and the default format.
		imageAdapter = new PublicAddImageAdapter(this,mSelectList);
		recyclerView.setAdapter(imageAdapter);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// onPhotoAdd fires from the adapter's add cell; taps on image cells are ignored here.
		imageAdapter.setOnPhotoAddListener(new PublicAddImageAdapter.OnPhotoAddListener() {
			@Override
			public void onPhotoAdd() {
				selectPhoto();
			}

			@Override
			public void onItemClick(int position) {

			}
		});
	}

	public void selectPhoto() {
		Log.d("Matisse", "##### 调用原生sdkkkkkkkkk");
		System.out.println("##### 调用原生sdkkkkkkkkk");
		Toast.makeText(this,"------111111111111111111----",Toast.LENGTH_SHORT).show();
		// The picker shows images only, numbers each selection and allows at most three; its
		// result returns to onActivityResult under request code 1.
		Matisse.from(this)
				.choose(MimeType.ofImage())
				.countable(true)
				.maxSelectable(3)
				.showSingleMediaType(true)
				.gridExpectedSize(320)
				.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				.thumbnailScale(0.85f)
				.imageEngine(new GlideEngine())
				.forResult(1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
		// Only a successful result for code 1 is handled; a cancelled pick leaves the grid
		// unchanged.
		if (requestCode==1 && resultCode == RESULT_OK){
			mSelected = Matisse.obtainPathResult(intent);
			Log.d("Matisse", "###mSelected: " + mSelected);

			// An empty selection keeps the previous images; a non-empty one replaces them all, so
			// picking 2 images after 3 leaves 2 in the grid.
			if (mSelected.size()>0) {
                Log.d("Matisse", "###选择的第一张图: " + mSelected.get(0));
                mSelectList.clear();
                mSelectList.addAll(mSelected);
                imageAdapter.refresh(mSelectList);
			}
		}
	}

    public void requestPermission() {
		// Only versions above Lollipop are checked; a missing WRITE permission triggers a request
		// for both storage permissions under REQUEST_PERMISSION_CODE.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			int permission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
						REQUEST_PERMISSION_CODE);
			}
		}
    }
    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull
			String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each requested permission and its grant code is logged; nothing else reacts to the
		// result.
		if (requestCode == REQUEST_PERMISSION_CODE){
			for (int i = 0; i < permissions.length; i++) {
				Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
			}
		}
	}
	@Override
	public void onClick(View view) {
		// btn_commit and tv_adress share one empty branch, so tapping either has no effect.
		switch (view.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.btn_commit:

			case R.id.tv_adress:

				break;
			case R.id.tv_price_unit:
				List<String> priceList = new ArrayList<>();
				priceList.add("元/吨");
				priceList.add("元/吨");
				priceList.add("元/吨");
				priceList.add("元/吨");
				// Each unit picker shows a ListSelectDialog of four entries under the fragment tag
				// pricelist.
				new ListSelectDialog(priceList).show(getSupportFragmentManager(),"pricelist");
				break;
			case R.id.tv_weight_unit:
				List<String> weightList = new ArrayList<>();
				weightList.add("吨");
				weightList.add("吨");
				weightList.add("吨");
				weightList.add("吨");
				new ListSelectDialog(weightList).show(getSupportFragmentManager(),"pricelist");
				break;
		}

	}
}
