/*
 * Shows one item's details, read from the local SQLite store by the int extra "id". onCreate finds
 * the views, wires the back and share listeners, loads the row through SqliteDao and fills in the
 * name, materials, properties and remarks. The icon is loaded through the shared image loader. The
 * activity registers with ActivityStats on create, removes itself on destroy, and reports page
 * start and end to MobclickAgent.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.data.TrlyData;
import cn.lorvaria.minecraftchina.sqlite.SqliteDao;
import cn.lorvaria.minecraftchina.util.ActivityStats;

import com.umeng.analytics.MobclickAgent;

public class TerraariaComDetails extends Activity {

	private int itemId;
	private ImageView backButton;
	private ImageView shareButton;
	private ImageView iconView;
	private TextView nameView;
	private TextView componentView;
	private TextView propertyView;
	private TextView remarksView;
	private TrlyData item = new TrlyData();
	private SqliteDao itemDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_hcb_detail);

		itemDao = SqliteDao.getInstance(this);
		// A missing extra gives -1.
		itemId = getIntent().getIntExtra("id", -1);

		backButton = (ImageView) findViewById(R.id.iv_back);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		nameView = (TextView) findViewById(R.id.tv_name);
		componentView = (TextView) findViewById(R.id.tv_component);
		propertyView = (TextView) findViewById(R.id.tv_proprety);
		remarksView = (TextView) findViewById(R.id.tv_remarks);
		backButton.setOnClickListener(new DetailsBackListener(this));
		shareButton.setOnClickListener(new DetailsShareListener(this));
		// Replaces the empty TrlyData from the field initializer. An unknown id gives an empty
		// item, whose fields are null.
		item = itemDao.getById(itemId);
		if (item != null) {
			// The icon is fetched only when a file name is present; otherwise nothing is loaded
			// into the icon view.
			if (item.getIcon() != null) {
				MainApplication.imageLoader.display("http://db.portal.example/"+item.getIcon(), iconView);
			}
			nameView.setText(item.getName());
			componentView.setText("合成材料：" + item.getComponent());
			propertyView.setText("属性：" + item.getProperty());
			remarksView.setText("描述：" + item.getRemarks());
		}
		// The result of getInstance is not used; addActivity is called statically, and
		// removeActivity in onDestroy undoes it.
		ActivityStats.getInstance();
		ActivityStats.addActivity(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStats.getInstance();
		ActivityStats.removeActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TerraariaComDetails");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TerraariaComDetails");
		MobclickAgent.onResume(this);
	}
}
