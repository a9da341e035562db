package cn.lorvaria.minecraftchina;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        assertEquals("我的世界盒子", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(0x7f0700a8, com.lorvaria.cordova.R.drawable.ic_launcher);
    }
}
