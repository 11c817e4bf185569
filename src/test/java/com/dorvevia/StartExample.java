package com.dorvevia;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, outside the test suite: the host launches the app, lets the
 * database initialise and saves a screenshot of the main menu to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AndroidHost {
    @Test
    public void start() throws Exception {
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            draw(main).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
