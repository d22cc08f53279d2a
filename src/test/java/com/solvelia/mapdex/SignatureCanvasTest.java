/*
 * Robolectric tests with native graphics, so drawing really renders pixels. They show the
 * signature canvas through the plugin, draw on it with Phone.touch, and check the placeholder, the
 * order of the main view's children, and the PNG that getImage writes. show adds the canvas and
 * sets the placeholder text, activate puts the canvas on top to take touches, deactivate puts the
 * web view back on top, and hide removes the canvas.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** signaturecanvas.show, hide, activate, deactivate and getImage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureCanvasTest {

    @Test
    public void theCanvasTakesAStrokeAndGivesItBackAsAPng() throws Exception {
        WebPage page = WebPage.open();
        ViewGroup main = page.activity.findViewById(R.id.mainview);
        // The map and its search area are shown first so the stroke later starts over the search
        // button, under the canvas.
        page.exec("MainMap", "show", null).await();
        page.exec("MainMap", "showSearch", new JSONObject().put("width", 120).put("height", 40).put("bottom", 20)).await();
        // This lets the search area's views be laid out before their position is read.
        WebPage.idleFor(50);
        assertEquals("OK", page.exec("SignatureCanvas", "show", new JSONObject().put("placeholder", "Sign here")).status());
        TextView placeholder = page.activity.findViewById(R.id.draw_placeholder);
        assertEquals("Sign here", placeholder.getText().toString());
        // getImage refuses while nothing has been drawn.
        assertEquals("ERROR", page.exec("SignatureCanvas", "getImage", null).status());

        assertEquals("OK", page.exec("SignatureCanvas", "activate", null).status());
        // The last child of the main view is the one drawn on top, so after activate that is the
        // canvas.
        View canvas = main.getChildAt(main.getChildCount() - 1);
        assertSame(canvas, placeholder.getParent());
        // the stroke starts in the shown map's search area, under the canvas
        int[] at = new int[2];
        // This gives window coordinates, the same space the touch uses.
        page.searchButton().getLocationInWindow(at);
        Phone.touch(page.activity, at[0] + 20, at[1] + 20, at[0] + 120, at[1] + 120);
        assertEquals(View.INVISIBLE, placeholder.getVisibility());

        // The message is a JSON string holding a file path, so the quotes are dropped and "\/" is
        // turned back into "/".
        String path = page.exec("SignatureCanvas", "getImage", null).await().getMessage().replace("\"", "").replace("\\/", "/");
        BufferedImage image = ImageIO.read(new File(path));
        // the stroke's bounds and one stroke width (2 px) around them
        assertEquals(104, image.getWidth());
        assertEquals(104, image.getHeight());
        // (52,52) lies midway between the stroke's ends, and (90,10) lies far from the line
        // joining them.
        assertEquals(Color.BLACK, image.getRGB(52, 52));
        assertEquals(Color.WHITE, image.getRGB(90, 10));

        assertEquals("OK", page.exec("SignatureCanvas", "deactivate", null).status());
        // deactivate returns the web view to the top of the main view.
        assertSame(page.activity.getWebView(), main.getChildAt(main.getChildCount() - 1));
        assertEquals("OK", page.exec("SignatureCanvas", "hide", null).status());
        assertNull(canvas.getParent());
    }

    @Test
    public void theClearButtonEmptiesTheCanvas() throws Exception {
        WebPage page = WebPage.open();
        page.exec("SignatureCanvas", "show", new JSONObject().put("placeholder", "Sign here")).await();
        page.exec("SignatureCanvas", "activate", null).await();
        Phone.touch(page.activity, 50, 100, 150, 200);
        // The clear button brings back the placeholder, and getImage refuses again as on an empty
        // canvas.
        page.activity.findViewById(R.id.clear_button).performClick();
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.draw_placeholder).getVisibility());
        assertEquals("ERROR", page.exec("SignatureCanvas", "getImage", null).status());
    }
}
