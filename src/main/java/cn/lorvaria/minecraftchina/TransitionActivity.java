/*
 * Shows a transition layout while the application loads its start-page advertisement, then opens
 * StartPage whether that load succeeds or fails, and closes itself.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvaria.minecraftchina.util.WecInterface;

public class TransitionActivity extends Activity {

    /**
     * Guards jump so StartPage opens once; cleared on the first jump and in onDestroy so a late
     * callback does nothing.
     */
    private boolean isgoing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        getImageAdForNet();
    }

    private void getImageAdForNet() {
        ((MainApplication) MainApplication.gApp).intadvertisementstartpage(new WecInterface() {
            @Override
            public void success() {
                jump();
            }

            @Override
            public void failed() {
                jump();
            }
        });
    }

    private void jump() {
        if (isgoing == true) {
            isgoing = false;
            Bundle extras = getIntent().getExtras();
            Intent intent = new Intent(this, StartPage.class);
            // Clears any activities above an existing StartPage in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.show, R.anim.exit);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isgoing = false;
    }
}
