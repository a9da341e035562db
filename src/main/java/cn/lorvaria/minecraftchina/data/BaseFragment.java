/*
 * Fragment base class that records the list load state in mState (none, refresh or load more; it
 * starts as none) and gives no-op back-press and click handlers. onBackPressed returns false, and
 * onClick does nothing.
 */
package cn.lorvaria.minecraftchina.data;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener{

	protected static final int STATE_NONE = 0;
	protected static final int STATE_REFRESH = 1;
	protected static final int STATE_LOADMORE = 2;
	protected int mState = STATE_NONE;
	
	public boolean onBackPressed(){
		return false;
	}
	
	@Override
	public void onClick(View v) {
	}

}
