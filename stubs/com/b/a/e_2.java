// Stand-in for the obfuscated image loader com.b.a.e_2, which no registry serves under this name.
// Only the members the theme store calls: e_2.a(activity).a(url or file).a(placeholder)
// .b(error image).d().a(cache choice).a(imageView). A file is decoded on a background thread, a
// URL fetched with Volley; the image view shows the placeholder until then and the error image if
// loading fails.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.b.a.d.b.b_2;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class e_2 {
    private static RequestQueue queue;
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private static final Map<ImageView, e_2> latest = new WeakHashMap<>();

    private final Context context;
    private String url;
    private File file;
    private int placeholder;
    private int error;

    private e_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Starts a request for the activity's images. */
    public static e_2 a(Activity activity) {
        return new e_2(activity);
    }

    /** Loads from a URL. */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** Loads from a file. */
    public e_2 a(File file) {
        this.file = file;
        return this;
    }

    /** Placeholder shown while loading. */
    public e_2 a(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Image shown when loading fails. */
    public e_2 b(int error) {
        this.error = error;
        return this;
    }

    /** Shows the image without an animation (no animation here anyway). */
    public e_2 d() {
        return this;
    }

    /** Disk-cache choice; nothing is cached on disk here. */
    public e_2 a(b_2 strategy) {
        return this;
    }

    /** Loads the image into the view. */
    public void a(final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        latest.put(view, this);
        if (file != null) {
            final File f = file;
            decoder.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            show(view, bitmap);
                        }
                    });
                }
            });
        } else if (url != null && url.startsWith("http")) {
            synchronized (e_2.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context);
                }
            }
            queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    show(view, bitmap);
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    show(view, null);
                }
            }));
        } else {
            show(view, null);
        }
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (latest.get(view) != this) {
            return; // the view was handed another image since
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (error != 0) {
            view.setImageResource(error);
        }
    }
}
