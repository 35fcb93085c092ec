/*
 * Reads the Glide instance built for the application through reflection and checks that its
 * private decodeFormat field is PREFER_ARGB_8888. The test depends on that field name inside
 * Glide.
 */
package com.mivorio.dev516441.app513259;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void glideDecodesAsArgb8888ThroughTheManifestModule() {
        assertEquals(DecodeFormat.PREFER_ARGB_8888,
                ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "decodeFormat"));
    }
}
