/*
 * Stand-in for the image loader's request (see b_2). The image at the URL (file: or http:) is read
 * and decoded into a drawable off the main thread; then every listener is told, through d on
 * success or j with the exception on failure, and the drawable goes on to its view or target.
 */
package b.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import b.b.a.m.v.r;
import b.b.a.q.a_2;
import b.b.a.q.f;
import b.b.a.q.g;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class h extends a_2 {

    public final Context context;
    public String model;
    public final ArrayList<g> listeners = new ArrayList<g>();

    public h(Context context) {
        this.context = context;
    }

    /**
     * The URL of the image.
     */
    public h j(String url) {
        model = url;
        return this;
    }

    /**
     * Adds a listener.
     */
    public h x(g listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Makes the listener the only one.
     */
    public h q(g listener) {
        listeners.clear();
        return x(listener);
    }

    /**
     * Delivers on the main thread; the image goes into the view unless a listener returns true.
     */
    public void w(final ImageView view) {
        final Handler main = new Handler(Looper.getMainLooper());
        load(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        }, null, view);
    }

    /**
     * Delivers through the executor to the listeners, then to the listener given here (which may
     * be the target itself).
     */
    public void v(f target, g listener, a_2 options, Executor executor) {
        listeners.add(listener);
        load(executor, target, null);
    }

    public final void load(final Executor executor, final b.b.a.q.l.h target, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapDrawable drawable = null;
                r failure = null;
                b.b.a.m.a_2 source = b.b.a.m.a_2.REMOTE;
                try {
                    URL url = new URL(model);
                    if ("file".equals(url.getProtocol()))
                        source = b.b.a.m.a_2.LOCAL;
                    InputStream in = url.openStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null)
                            failure = new r("not an image: " + model, null);
                        else
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    failure = new r("cannot load " + model, e);
                }
                final BitmapDrawable resource = drawable;
                final r exception = failure;
                final b.b.a.m.a_2 dataSource = source;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean handled = false;
                        for (g listener : listeners) {
                            if (exception == null)
                                handled |= listener.d(resource, model, target, dataSource, true);
                            else
                                handled |= listener.j(exception, model, target, true);
                        }
                        if (!handled && resource != null && view != null)
                            view.setImageDrawable(resource);
                    }
                });
            }
        }).start();
    }
}
