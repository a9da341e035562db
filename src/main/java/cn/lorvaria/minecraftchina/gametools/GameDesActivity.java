/*
 * Shows the decactivity layout and gives the back image a TypeClick listener built with this
 * activity; creation does nothing more.
 */
package cn.lorvaria.minecraftchina.gametools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.lorvaria.minecraftchina.R;

public class GameDesActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.decactivity);
		ImageView back=(ImageView)findViewById(R.id.btn_back);
		back.setOnClickListener(new TypeClick(GameDesActivity.this));
	}
	


}
