/*
 * Lists the video URLs held in the static NewsDetailActivity.videoList and plays the tapped one:
 * each row's item is read as a String and passed under "url" to FullScreenVideo.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.adapter.VideoListAdapter;

public class VidoListActivity extends Activity {

	private ListView listView;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		
		loadview();
		loadlisten();
	}
	
	private void loadview(){
		listView=(ListView) findViewById(R.id.list);
		backButton=(ImageView) findViewById(R.id.btn_back);
	}
	
	private void loadlisten(){
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// Reads the static list as it stands when the screen opens; nothing here reloads it.
		listView.setAdapter(new VideoListAdapter(getApplicationContext(), NewsDetailActivity.videoList));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast needs every item in videoList to be a String.
				String url = (String) listView.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),FullScreenVideo.class);
				intent.putExtra("url",url); 
				startActivity(intent);
			}
		
		});
	}

}
