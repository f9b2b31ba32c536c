package mx.zalbevo.onway_movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals((int) (size.y * 0.40f), activity.findViewById(R.id.mapIncludeLayout).getLayoutParams().height);
        for (int id : new int[]{R.id.imgBtn_call, R.id.btn_sendToWhatsapp, R.id.onway_mx, R.id.imgCorreo,
                R.id.imgFB, R.id.imgContact, R.id.imgInfo})
            assertNotNull(activity.findViewById(id));
    }
}
