package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.minecraftchina.adapter.VideoListAdapter;

/**
 * Lists video URLs that NewsDetailActivity has stored in its static videoList. Tapping one plays
 * it full screen.
 */
public class VidoListActivity extends Activity {

	private ListView ls;
	private ImageView bk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		
		loadview();
		loadlisten();
	}
	
	private void loadview(){
		ls=(ListView) findViewById(R.id.list);
		bk=(ImageView) findViewById(R.id.btn_back);
	}
	
	private void loadlisten(){
		bk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// Reads the shared static list directly. Its contents depend on the last detail page that
		// set it.
		ls.setAdapter(new VideoListAdapter(getApplicationContext(), NewsDetailActivity.videoList));
		
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is the video URL as a String, and it is passed to FullScreenVideo as
				// "url".
				String url = (String) ls.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),FullScreenVideo.class);
				intent.putExtra("url",url); 
				startActivity(intent);
			}
		
		});
	}

}
