/*
 * Builds a JSON snapshot of what the app is showing. A Callable posted to the main thread collects
 * each activity's decor root and renders a screenshot into one shared buffer. The calling thread
 * then writes a record with the page name, scale, app info, a recursive tree of visible views, the
 * reply of a script run in WebViews, and the screenshot as a base64 data URL with its MD5 hash.
 * While the tree is walked, each WebView gets a script posted to it; replies arrive through an
 * evaluateJavascript callback or JsBridge.callback, go into the static hybridResults list and
 * count down the static jsLatch that writeSnapshot waits on. writeSnapshot is meant for a
 * background thread: on the main thread the posted collection could not run before task.get gave
 * up after 3 seconds.
 */
package app.codeless.config.db;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HelperService {

    /**
     * Handler on the main looper; page collection, screenshots and WebView scripts are posted
     * through it so they run on the UI thread.
     */
    public final Handler mainHandler;
    /**
     * Reused for every snapshot: writeSnapshot swaps in a new provider each time, while the pages
     * list and screenshot buffer carry over between calls.
     */
    public final PageCollectTask pageCollector;
    /**
     * Synchronized because replies are added from script callbacks while writeSnapshot reads on
     * its own thread; only entry 0 is read, and the list is cleared after each record.
     */
    public static final List<String> hybridResults = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so a latch set on the writing thread is seen by the main-thread callback; null
     * means no WebView was met in the current snapshot.
     */
    public static volatile CountDownLatch jsLatch = null;
    public static JsBridge jsBridge = new JsBridge();
    /**
     * Hash of the last screenshot written, or empty when it had no image.
     */
    public static String imageHash = "";

    public HelperService(final ContextSource contextSource) {
        mainHandler = new Handler(Looper.getMainLooper());
        pageCollector = new PageCollectTask();
        new ClassNameCache(255);
    }

    public static CountDownLatch getJsLatch() {
        return jsLatch;
    }

    /**
     * Returns the latch just stored; passing null clears it so the next wait is skipped.
     */
    public static CountDownLatch setJsLatch(CountDownLatch latch) {
        jsLatch = latch;
        return jsLatch;
    }

    /**
     * Encodes the bitmap as lossless PNG and returns the MD5 of those bytes as hex via
     * CommonUtils.toHex; any failure, a null bitmap included, gives the empty string.
     */
    public static String bitmapHash(Bitmap bitmap) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] b = os.toByteArray();
            return CommonUtils.toHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Throwable t) {
            return "";
        }
    }

    public static List getHybridResults() {
        return hybridResults;
    }

    /**
     * Reads a string stored on the view under a fixed tag key, or empty when unset; a tag of
     * another type under that key throws ClassCastException.
     */
    public final String getViewTag(View view) {
        return view.getTag(1413742593) != null ? (String) view.getTag(1413742593) : "";
    }

    /**
     * Starts the walk at the page's decor root with a null xpath, which writeViewNode treats as
     * the root and names DecorView[0] with level "0".
     */
    public final void writeElements(JsonWriter writerObject, PageInfo info) throws IOException {
        writerObject.beginArray();
        writeViewNode(writerObject, info.rootView, null, "0", info.scale, info.page);
        writerObject.endArray();
    }

    /**
     * Writes one JSON object per visible view and recurses into its children in child order, so
     * the array mirrors the view hierarchy; a view that is not visible is dropped with its whole
     * subtree. Each child's xpath and level extend the ones built here.
     */
    public final void writeViewNode(
            final JsonWriter writerObject,
            final View view,
            String xpath,
            String level,
            final float scale,
            String page
    ) throws IOException {
        if (!ViewUtils.isViewVisible(view)) {
            return;
        }

        String idName = null;
        if (-1 != view.getId()) {
                try {
                    // Resolve entry names only for IDs in the app's own resource package.
                    final int id = view.getId();
                    if (id > 2130706432 && id != View.NO_ID) {
                        idName = idName = view.getResources().getResourceEntryName(view.getId());
                    }
                } catch (Throwable t) {
                /*
                 * The ID has no name. Ignore and move on.
                 */
                }
        }

        writerObject.beginObject();

        final String classType = view.getClass().getName();
        writerObject.name("type").value(classType);

        int index = 0;
        ViewGroup parent = null;
        // Level records child indexes along the path: the root is "0", its third child (index 2)
        // is "0/2", and that child's first child is "0/2/0".
        if (xpath == null) {
            xpath = "DecorView[0]";
            level = "0";
        } else {
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) view.getParent();
                index = parent.indexOfChild(view);

                xpath = buildXPath(view, xpath, index, idName);
                level = level + "/" + String.valueOf(index);
            } else {
                // A non-root view whose parent is not a ViewGroup gets an empty xpath and keeps
                // the level passed in.
                xpath = "";
            }
        }
        // pagePath prefers a name tagged on the view and falls back to the activity name carried
        // down from PageInfo.
        String windowName = getViewTag(view);
        if (TextUtils.isEmpty(windowName)) {
            windowName = page;
        }
        writerObject.name("xpath").value(xpath);
        writerObject.name("level").value(level);
        writerObject.name("pagePath").value(windowName);
        writerObject.name("isList").value(ViewUtils.isListLike(view));
        writerObject.name("sourceType").value(1);

        if (ViewUtils.isWebView(view)) {
            writerObject.name("isWebView").value(true);
        }

        final String text = ViewUtils.getViewText(view);
        if (text == null) {
            writerObject.name("value").nullValue();
        } else {
            writerObject.name("value").value(text);
        }

        // Sizes are scaled; x and y are the view's offset in its parent minus the parent's scroll,
        // while left and top come from the window position. Example: scale 0.5, view left 200,
        // parent scrolled by 40 gives x = (200 - 40) * 0.5 = 80.
        final int[] pos = new int[2];
        view.getLocationInWindow(pos);
        writerObject.name("shape");
        writerObject.beginObject();
        writerObject.name("width").value(view.getWidth() * scale);
        writerObject.name("height").value(view.getHeight() * scale);
        int parentScrollX = parent != null ? parent.getScrollX() : 0;
        int parentScrollY = parent != null ? parent.getScrollY() : 0;
        writerObject.name("x").value((view.getLeft() - parentScrollX) * scale);
        writerObject.name("y").value((view.getTop() - parentScrollY) * scale);

        writerObject.name("left").value(pos[0] * scale);
        writerObject.name("top").value(pos[1] * scale);
        writerObject.endObject();

        writerObject.name("visibility").value(ViewUtils.isViewVisible(view));
        writerObject.name("clickable").value(ViewUtils.isViewClickable(view));
        writerObject.name("zIndex").value(10000);
        writerObject.name("href").value("");
        // Counts every child, visible or not, so a group whose children are all hidden still has
        // isLeaf false.
        boolean hasChild = false;
        if (view instanceof ViewGroup) {
            final ViewGroup curViewGroup = (ViewGroup) view;
            if (curViewGroup.getChildCount() > 0) {
                hasChild = true;
            }
        }
        writerObject.name("isLeaf").value(hasChild ? false : true);
        // The listItem array always holds one entry with row 0, whatever the view's real position.
        writerObject.name("native");
        {
            writerObject.beginObject();
            writerObject.name("listItem");
            {
                writerObject.beginArray();
                writerObject.beginObject();
                writerObject.name("row").value(0);
                writerObject.endObject();
                writerObject.endArray();
            }
            writerObject.endObject();
        }

        if (view instanceof WebView) {
            final WebView webView = (WebView) view;
            final int[] location = new int[2];
            webView.getLocationInWindow(location);
            // Passes the WebView's hashCode and its window position and size, each multiplied by
            // scale and cut to int; for example width 1080 at scale 0.5 gives 540. The guard makes
            // the script do nothing on pages without the getConfig function.
            String config = "window.talkingdata.getConfig(" + webView.hashCode() + ", " + (int) (location[0] * scale) + ", " + (int) (location[1] * scale) + ", " + (int) (webView.getWidth() * scale) + ", " + (int) (webView.getHeight() * scale) + ");";
            final String script = "javascript:if(window.talkingdata&&window.talkingdata.getConfig){" + config + "}";
            // The snapshot thread awaits this latch before reading hybridResults, so it is set here,
            // before the post. The latch is counted down by the ValueCallback below or by
            // JsBridge.callback.
            setJsLatch(new CountDownLatch(1));
            // Posted because WebView methods are called on the main thread; the walk itself runs
            // on the writing thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On KitKat and later the script's return value comes back in the
                    // ValueCallback; loadUrl on older releases returns nothing, so there the reply
                    // can only come through JsBridge.callback.
                    if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // Empty replies are not stored but still count the latch down, so
                                // the waiting thread does not sit out the whole timeout.
                                if (!TextUtils.isEmpty(value)) {
                                    getHybridResults().add(value);
                                }
                                if (HelperService.getJsLatch() != null) {
                                    HelperService.getJsLatch().countDown();
                                }
                            }
                        });
                    } else {
                        try {
                            webView.loadUrl(script);
                        } catch (Throwable t) {

                        }
                    }
                }
            });
        }

        // Children are written after all of this view's own fields; null children are skipped.
        writerObject.name("children");
        writerObject.beginArray();
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = viewGroup.getChildAt(i);
                if (child != null) {
                    writeViewNode(writerObject, child, xpath, level, scale, page);
                }
            }
        }
        writerObject.endArray();
        writerObject.endObject();
    }

    /**
     * Collects pages on the main thread, then writes one JSON record by hand, with JsonWriter used
     * only for the native element tree.
     */
    public void writeSnapshot(final ActivityProvider provider, OutputStream out) throws IOException, InterruptedException {
        pageCollector.setActivityProvider(provider);
        FutureTask<List<PageInfo>> task = new FutureTask<List<PageInfo>>(pageCollector);
        // Waits up to 3 seconds for collection; on timeout, interruption or an exception in call,
        // infoList stays empty.
        mainHandler.post(task);
        OutputStreamWriter writer = new OutputStreamWriter(out);
        List<PageInfo> infoList = Collections.emptyList();
        try {
            infoList = task.get(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        } catch (TimeoutException e) {
        } catch (ExecutionException e) {
        }
        System.currentTimeMillis();
        final int count = infoList.size();
        // With no pages the whole output is the JSON empty string, two quote characters.
        if (count <= 0) {
            writer.write("\"\"");
            writer.flush();
            return;
        }
        // c is fixed at 1, so only the first collected page is written and the comma branch never
        // runs.
        for (int i = 0, c = 1; i < c; i++) {
            if (i > 0) {
                writer.write(",");
            }
            PageInfo pageInfo = infoList.get(i);
            final float scale = pageInfo.scale;
            // Wraps the same writer; raw writes and JsonWriter output go to one stream, which is
            // why jsonWriter is flushed before raw writing resumes.
            JsonWriter jsonWriter = new JsonWriter(writer);
            writer.write("{");

            writer.write("\"page\":");
            writer.write(JSONObject.quote(pageInfo.page));
            writer.write(",");

            writer.write("\"scale\":");
            // Written unquoted, so 0.5 appears as the number 0.5.
            writer.write(String.format("%s", scale));
            writer.write(",");

            writer.write("\"app\":");
            {
                writer.write("{");
                writer.write("\"platform\":\"android\"");
                writer.write(",");
                writer.write("\"app_version\":");
                writer.write(JSONObject.quote(AppVersion.getVersionName()));
                writer.write(",");
                writer.write("\"width\":");
                // Screenshot width and height are written as quoted strings, "0" when there is no
                // bitmap.
                writer.write(JSONObject.quote(String.valueOf(null != ScreenshotBuffer.getBitmap(pageInfo.screenshot) ? ScreenshotBuffer.getBitmap(pageInfo.screenshot).getWidth() : 0)));
                writer.write(",");
                writer.write("\"height\":");
                writer.write(JSONObject.quote(String.valueOf(null != ScreenshotBuffer.getBitmap(pageInfo.screenshot) ? ScreenshotBuffer.getBitmap(pageInfo.screenshot).getHeight() : 0)));
                writer.write("}");
            }
            writer.write(",");

            writer.write("\"native\":");
            jsonWriter.beginObject();
            jsonWriter.name("elements");
            // The view walk happens here, and it is this walk that sets the latch and posts
            // WebView scripts, so it must come before the hybrid wait below.
            writeElements(jsonWriter, pageInfo);
            jsonWriter.endObject();
            jsonWriter.flush();
            writer.write(",");

            writer.write("\"hybrid\":");
            {
                String page = "";
                String elements = "";
                int webviewY = 0;
                writer.write("{");
                // Blocks until a WebView's script reply counts the latch down, for up to 3 seconds.
                // With no latch set or no reply in time, the hybrid fields keep their empty defaults.
                if (jsLatch != null) {
                    jsLatch.await(3, TimeUnit.SECONDS);
                }
                // Only the first reply is parsed. If a field is missing or malformed the error is
                // logged and fields read before it keep their values: with page present but
                // webviewY missing, page is set and elements stays empty.
                if (hybridResults.size() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(hybridResults.get(0));
                        page = jsonObject.getString("page");
                        webviewY = jsonObject.getInt("webviewY");
                        elements = jsonObject.getString("elements");
                    } catch (Throwable t) {
                        ErrorLogger.log(t);
                    }
                }
                writer.write("\"page\":");
                writer.write(JSONObject.quote(page));
                writer.write(",");

                writer.write("\"webviewY\":");
                writer.write(String.format("%s", webviewY));
                writer.write(",");
                writer.write("\"elements\":");
                // Elements from the page are embedded as an escaped string, not as nested JSON.
                writer.write(JSONObject.quote(elements));
                writer.write("}");
            }
            writer.write(",");

            writer.write("\"screenshot\":");
            // Flushed first because writeBase64Jpeg writes straight to out; without it, buffered
            // text would land after the image bytes.
            writer.flush();
            imageHash = pageInfo.screenshot.writeBase64Jpeg(Bitmap.CompressFormat.JPEG, 60, out);
            writer.write(",");
            writer.write("\"image_hash\":");
            writer.write(JSONObject.quote(imageHash));
            writer.write("}");
            // Reset so the next snapshot neither reads stale replies nor waits on an old latch.
            hybridResults.clear();
            setJsLatch(null);
        }
        writer.flush();
    }

    /**
     * Appends one segment named ClassName[position] and then #idName when the view has a resolved
     * id. Example: prefix "DecorView[0]", a LinearLayout at index 1 with id name "title" gives
     * "DecorView[0]/LinearLayout[1]#title".
     */
    public final String buildXPath(final View view, final String xpath, final int index, final String idName) {
        String newXPartStr;
        ViewParent parent = view.getParent();
        int childPos = index;
        // Paged and adapter-backed containers report the item position instead of the child index.
        if (ClassDetector.hasViewPager() && parent instanceof ViewPager) {
            childPos = ((ViewPager) parent).getCurrentItem();
        } else if (ClassDetector.hasLegacyViewPager() && parent instanceof ViewPager) {
            childPos = ((ViewPager) parent).getCurrentItem();
        } else if (parent instanceof AdapterView) {
            // The adapter position is used as returned, while the RecyclerView branches keep the
            // child index when the adapter position is negative.
            childPos = ((AdapterView) parent).getPositionForView(view);
        } else if (ClassDetector.hasRecyclerView() && parent instanceof RecyclerView) {
            final int adapterPos = ((RecyclerView) parent).getChildAdapterPosition(view);
            if (adapterPos >= 0) {
                childPos = adapterPos;
            }
        } else if (ClassDetector.hasLegacyRecyclerView() && parent instanceof RecyclerView) {
            final int adapterPos = ((RecyclerView) parent).getChildAdapterPosition(view);
            if (adapterPos >= 0) {
                childPos = adapterPos;
            }
        }

        final String className;
        // A class name tagged on the view wins; otherwise the content frame gets a fixed name and
        // other views their simple class name.
        if (view.getTag(1413742594) != null) {
            className = (String) view.getTag(1413742594);
        } else {
            if (view.getId() == android.R.id.content) {
                className = "MainContentView";
            } else {
                className = view.getClass().getSimpleName();
            }
        }

        newXPartStr = className + "[" + childPos + "]";

        final String xpathPrefix;
        // A parent path of "/" becomes empty so the result starts with a single slash.
        if ("/".equals(xpath)) {
            xpathPrefix = "";
        } else {
            xpathPrefix = xpath;
        }

        String newXPath = xpathPrefix + "/" + newXPartStr;

        if (!TextUtils.isEmpty(idName)) {
            newXPath += "#" + idName;
        }

        return newXPath;
    }

    /**
     * scale stays 1 and screenshot null until captureScreenshot fills them.
     */
    public static class PageInfo {
        public final String page;
        public final View rootView;
        public ScreenshotBuffer screenshot;
        public float scale;

        public PageInfo(String page, View rootView) {
            this.page = page;
            this.rootView = rootView;
            this.screenshot = null;
            this.scale = 1f;
        }
    }

    /**
     * Holds one bitmap that is reused between captures and reallocated only when the requested
     * size changes; both methods are synchronized because drawing runs on the main thread and
     * encoding on the writing thread.
     */
    public static class ScreenshotBuffer {
        public final Paint paint;
        public Bitmap bitmap;

        public ScreenshotBuffer() {
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            bitmap = null;
        }

        public static Bitmap getBitmap(ScreenshotBuffer buffer) {
            return buffer.bitmap;
        }

        /**
         * Draws the source at the origin at its own size, so a source larger than the target is
         * clipped to the target's width and height. On OutOfMemoryError the bitmap stays null and
         * writeBase64Jpeg later writes null.
         */
        public synchronized void drawBitmap2(int width, int height, int density, Bitmap viewBitmap) {
            try {
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    try {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    } catch (OutOfMemoryError e) {
                        bitmap = null;
                    }
                    if (null != bitmap) {
                        bitmap.setDensity(density);
                    }
                }

                if (null != bitmap) {
                    final Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(viewBitmap, 0, 0, paint);
                }
            } catch (Throwable t) {
            }
        }

        /**
         * Writes a JSON value: bare null with an empty hash when there is no usable bitmap,
         * otherwise a quoted data URL. The returned hash comes from a separate PNG encoding of the
         * bitmap, not from the bytes written here.
         */
        public synchronized String writeBase64Jpeg(Bitmap.CompressFormat format, int quality, OutputStream out) throws IOException {
            if (null == bitmap || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                out.write("null".getBytes());
                return "";
            } else {
                out.write("\"data:image/jpeg;base64,".getBytes());
                final Base64OutputStream base64 = new Base64OutputStream(out, Base64.NO_WRAP | Base64.NO_CLOSE);
                bitmap.compress(format, quality, base64);
                // Closed to write the last bytes and the padding; NO_CLOSE keeps out open for the rest
                // of the record.
                base64.close();
                out.write('"');
                return bitmapHash(bitmap);
            }
        }
    }

    /**
     * Runs on the main thread through a FutureTask: it builds one PageInfo per activity, then
     * screenshots each one. All pages share one buffer, so every PageInfo ends up pointing at the
     * image drawn last.
     */
    public static class PageCollectTask implements Callable<List<PageInfo>> {
        public ActivityProvider activityProvider;
        public final DisplayMetrics metrics;
        public final List<PageInfo> pages;
        public final ScreenshotBuffer buffer;

        public PageCollectTask() {
            metrics = new DisplayMetrics();
            pages = new ArrayList<PageInfo>();
            buffer = new ScreenshotBuffer();
        }

        public void setActivityProvider(ActivityProvider activityProvider) {
            this.activityProvider = activityProvider;
        }

        @Override
        public List<PageInfo> call() {
            try {
                pages.clear();

                for (Activity activity : activityProvider.getActivities()) {
                    String canonicalName = activity.getClass().getCanonicalName();
                    View rootView = activity.getWindow().getDecorView().getRootView();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    PageInfo pageInfo = new PageInfo(canonicalName, rootView);
                    pages.add(pageInfo);
                }

                int count = pages.size();
                for (int i = 0, c = count; i < c; i++) {
                    captureScreenshot(pages.get(i));
                }
            } catch (Throwable t) {
            }
            return pages;
        }

        public final void captureScreenshot(PageInfo pageInfo) {
            try {
                final View view = pageInfo.rootView;
                Bitmap bitmap = null;
                try {
                    // Uses View's hidden createSnapshot by reflection with a white background; if
                    // that fails or yields null, ViewRenderer.renderView is tried.
                    Method createSnapshot = View.class.getDeclaredMethod("createSnapshot", Bitmap.Config.class, int.class, boolean.class);
                    createSnapshot.setAccessible(true);
                    bitmap = (Bitmap) createSnapshot.invoke(view, Bitmap.Config.RGB_565, Color.WHITE, false);
                } catch (Exception e) {
                    // Ignore
                }
                if (bitmap == null) {
                    try {
                        bitmap = ViewRenderer.renderView(view, true);
                    } catch (RuntimeException e) {
                        // Ignore
                    }
                }

                float scale = 1.0f;
                if (null != bitmap) {
                    final int bitmapDensity = bitmap.getDensity();
                    if (0 != bitmapDensity) {
                        // Example: bitmap density 480 gives scale 160/480 ≈ 0.333, so 1080x1920
                        // becomes 360x640 after adding 0.5 and truncating; a density of 0 keeps
                        // scale 1.
                        scale = DisplayMetrics.DENSITY_DEFAULT / (float) bitmapDensity;
                    }
                    final int viewWidth = bitmap.getWidth();
                    final int viewHeight = bitmap.getHeight();
                    final int screeshotWidth = (int) (0.5 + bitmap.getWidth() * scale);
                    final int screeshotHeight = (int) (0.5 + bitmap.getHeight() * scale);
                    if (viewWidth > 0 && viewHeight > 0 && screeshotWidth > 0 && screeshotHeight > 0) {
                        buffer.drawBitmap2(screeshotWidth, screeshotHeight, 160, bitmap);
                    }
                }
                // Set even when no bitmap was captured, leaving scale 1 and the buffer with
                // whatever it last held.
                pageInfo.scale = scale;
                pageInfo.screenshot = buffer;
            } catch (Throwable t) {
                // Ignore
            }
        }
    }

    /**
     * Entry point the page script calls to report back; it stores a non-empty reply and counts the
     * latch down just as the evaluateJavascript callback does, and swallows any error.
     */
    public static class JsBridge {

        @JavascriptInterface
        public void callback(String key) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    getHybridResults().add(key);
                }
                if (getJsLatch() != null) {
                    getJsLatch().countDown();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * LruCache that computes the canonical class name on a miss; for anonymous or local classes
     * that name is null, so get returns null and nothing is cached.
     */
    public static class ClassNameCache extends LruCache<Class<?>, String> {

        public ClassNameCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public String create(final Class<?> key) {
            return key.getCanonicalName();
        }
    }
}
