/*
 * A Picasso RequestHandler for Uris of the form app-icon:packageName. getUri builds these Uris and
 * canHandleRequest claims them by scheme. load fetches the package's icon drawable from the
 * package manager and draws it into a bitmap. A package that is not installed reaches Picasso as
 * an IOException, so that load fails.
 */
package com.abc.daocode.ahihi.iutybo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

// Loads an installed app's icon for Picasso from a Uri made by getUri(packageName)
public class AppIconRequestHandler extends RequestHandler {

    private static final String SCHEME = "app-icon";

    private final PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    public static Uri getUri(String packageName) {
        // Places the package name in the scheme-specific part, which load reads back with
        // getSchemeSpecificPart. For example, com.example.mail gives app-icon:com.example.mail.
        return Uri.fromParts(SCHEME, packageName, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(request.uri.getSchemeSpecificPart());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
        // networkPolicy is ignored because nothing comes from the network.
        return new Result(toBitmap(icon), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A drawable with no intrinsic size, such as a ColorDrawable, reports -1, and createBitmap
        // throws on sizes of zero or less. Clamping to 1 produces a 1x1 bitmap instead.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it had
        // before, possibly empty ones.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
