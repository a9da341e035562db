/*
 * Edits one inventory slot: the item id, count, prefix and display names come in as extras on the
 * launching intent and are shown in the views. Picking a new item or prefix happens in other
 * activities. Their results come back through onActivityResult, which overwrites itemId and name
 * or prefix and the shown labels. save packs POS, ID, CNT and BUF into a result with code 69 and
 * finishes. back finishes with RESULT_OK and no data.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.minecraftchina.R;

public class GameInveditActivity extends Activity {
	byte[] inventory;
	String absoluteInventory;
	String name;
	byte prefix;
	short count;
	String prefixName;
	short itemId;
	private Button itemEditButton;
	private TextView itemNameView;
	private Button prefixEditButton;
	private TextView prefixNameView;
	private Button slotEditButton;
	EditText countEdit;
	private Button sureButton;
	private Intent intent;
	private ImageView backButton;

	/**
	 * Scans from the last character to the first and returns false at the first non-digit. An
	 * empty string therefore yields true, and "-5" yields false.
	 */
	public static boolean isNumeric(String str){ 
		for (int i = str.length();--i>=0;){   
		       if (!Character.isDigit(str.charAt(i))){ 
		    	   return false; 
		       } 
		    } 
		    return true;  
		} 
	public void back(View v){
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on resultCode, not requestCode. The child activity must therefore set 420 (an
		// item picked, with ID and name) or 320 (a prefix picked, with buf and bufname). Any other
		// code leaves every field unchanged.
		switch (resultCode) {
		case 420:
			this.itemId = data.getShortExtra("ID", (short) 0);
			this.name = data.getStringExtra("name");
			this.itemNameView.setText(name);
			break;
		case 320:

			prefixNameView.setText(data.getStringExtra("bufname"));
			this.prefix =data.getByteExtra("buf", (byte)0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameinvediactivity);
		// Missing short and byte extras fall back to 0. A count of 0 makes a later save write an
		// empty slot.
		intent = getIntent();
		this.itemId = intent.getShortExtra("ID", (short) 0);
		this.count = intent.getShortExtra("CNT", (short) 0);
		this.prefix = intent.getByteExtra("BUF", (byte) 0);
		this.prefixName = intent.getStringExtra("buff");
		this.name = intent.getStringExtra("name");
		this.inventory = intent.getByteArrayExtra("INV");
		this.absoluteInventory = intent.getStringExtra("ABSINV");


		itemEditButton = (Button) findViewById(R.id.wpxg);
		itemNameView = (TextView) findViewById(R.id.wped);
		itemNameView.setText(name);
		prefixEditButton = (Button) findViewById(R.id.fmxg);
		prefixNameView = (TextView) findViewById(R.id.fmed);
		prefixNameView.setText(prefixName);
		slotEditButton = (Button) findViewById(R.id.slxg);
		countEdit = (EditText) findViewById(R.id.sled);
		countEdit.setText(count+"");
		sureButton = (Button) findViewById(R.id.sure);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new InveditBackClickListener(this));
		itemEditButton.setOnClickListener(new WeaponEditClickListener(this));
		prefixEditButton.setOnClickListener(new FameEditClickListener(this));
		sureButton.setOnClickListener(new SureClickListener(this));
		
	}

	public void save(View v) {
		Intent data = new Intent();
		int position = getIntent().getIntExtra("POS", -1);
		data.putExtra("POS", position);
		// A zero id or a zero count writes an empty slot (0, 0, 0), so a prefix is never returned
		// without an item. For example, itemId 5 with count 0 sends ID 0, CNT 0, BUF 0.
		if (itemId == 0 || count == 0) {
			data.putExtra("ID", (short) 0);
			data.putExtra("CNT", (short) 0);
			data.putExtra("BUF", (byte) 0);
		} else {
			data.putExtra("ID", itemId);
			data.putExtra("CNT", count);
			data.putExtra("BUF", prefix);
		}
		setResult(69, data);
		finish();
	}
}
