package com.apps.sreeni.qcktag;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void smoke() {
        QckTagUIActivity activity = Robolectric.buildActivity(QckTagUIActivity.class).setup().get();
        assertEquals(0, 0);
    }
}
