package com.brisavel.sharelist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavel.sharelist.activity.GroupsActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches GroupsActivity as the launcher does, against the server
 * stand-in, idles until the screen settles, prints the texts it shows and saves its picture to
 * target/start.png. Surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume; the splash and the update check go on while the
        // wait below polls.
        final GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class, launcher).setup().get();
        // a fresh start ends on the login form, after the splash and the update check
        TestUtil.waitFor(() -> activity.isInit && activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);

        // The decor view covers the whole window, so the picture shows more than the content view.
        View screen = activity.getWindow().getDecorView();
        // A fixed 480 by 800 layout keeps the picture's size independent of the emulated display.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        print(screen);

        // The same 480 by 800 as the layout, so nothing is cut off or left blank.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must exist, as it does after a Maven build; otherwise the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start.png");
    }

    // the texts of the shown views, each with its kind and hint
    private static void print(View view) {
        // A view that is not visible hides its children too, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button and EditText both extend TextView, so they are tested before falling back to
            // plain text.
            String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
            System.out.println(kind + ": \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
