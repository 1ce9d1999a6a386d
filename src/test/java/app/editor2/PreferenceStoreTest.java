package app.editor2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void aSavedSettingIsReadBackByANewStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, new PreferenceStore(context).getInt("buffer_size"));
        new PreferenceStore(context).saveInt("buffer_size", 2048);
        assertEquals(2048, new PreferenceStore(context).getInt("buffer_size"));
    }
}
