package com.selnotec.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.selnotec.main.misc.config.DebugSettings;
import com.selnotec.main.location.ShadowPoiSearch;
import com.selnotec.main.misc.config.SelnoTecConfig;

import standin.PushServer;
import standin.TestServers;
import standin.server.StandInServer;

/**
 * Not a test: a "main" that boots the app under Robolectric, its host.
 *   mvn -q test -Dtest=AppLauncher [-Dlauncher.activity=com.selnotec.main.activity.XActivity]
 *       [-Dlauncher.extras="key=text;num=i:5;flag=b:true"] [-Dlauncher.steps="type:et_account=alice;click:btn_login"]
 *       [-Dlauncher.out=target/screenshots/launcher.png]
 * Without launcher.activity it starts the manifest's MAIN/LAUNCHER activity. Each activity the screen
 * starts is followed (the way the device would open it), and the steps are performed on the screen on
 * top as a user's finger does: "click:<view id name or visible text>" (a tap at the view's centre, through
 * the window's touch events; refused when the view is not shown on screen, has no size or is disabled),
 * "hold:<view or x,y>[=<ms>]" (a long press, or a finger held down that long), "tap:<x>,<y>" (a tap at a point
 * of the screen, in the screenshot's pixels), "swipe:<x1>,<y1>,<x2>,<y2>" or "swipe:left|right|up|down"
 * (a finger drawn across the screen), "type:<view id name>=<text>" (a tap on the field, then the text),
 * "menu:<item id>" (an item the screen's toolbar or its overflow shows), "back:" (the back key),
 * "wait:<ms>" (the display draws its frames as the clock runs), "until:<view id or text>[=<ms>]" (the clock runs until the view, or a view holding the text, shows on
 * the screen on top; the step fails when it has not shown within the time, 20 s if none is given),
 * "open:<activity class>[?extras]" (a screen opened from the one on top), "intent:<action>,<mime type>[?extras]"
 * (another app hands the app an intent, a share: an extra f:<path> is a file of shared storage by its uri),
 * "file:<path on this machine>=<folder of shared storage>" (a file copied onto the device, as a user copies
 * a picture onto a phone), "camera:<text>" (the camera sees the text's QR code), "location:<lat>,<lon>" (the
 * device's GPS position, given to Robolectric's location manager while the run goes on) and
 * "place:<lat>,<lon>,<name>,<address>[,<province>,<city>]" (a place that Robolectric's Geocoder, and so the map search, knows),
 * "push:<account>=<text>" (the push platform sends the text once to the device whose push token the account
 * reported to the server stand-in, when the device has subscribed) and "notification:<n>" (taps the n-th notification shown),
 * or "notification:<text>[=<ms>]" (the one that holds the text, once it shows).
 * Toasts, the clipboard and the intents handed to other apps are printed as they happen; a photo asked of the
 * device's camera app (IMAGE_CAPTURE) is taken and answered.
 * The class name does not match surefire's default includes, so plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final int MAX_FOLLOW = 12;

    ActivityController<? extends Activity> top;
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> screens = new java.util.ArrayDeque<>();
    private Location position;
    private ServiceJoin services;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application class : " + app.getClass().getName());
        joinStandIn();
        joinServices(app);

        Intent launch;
        String activityName = System.getProperty("launcher.activity", "");
        if (activityName.isEmpty()) {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
        } else {
            launch = new Intent().setClassName(app, activityName);
        }
        putExtras(launch, System.getProperty("launcher.extras", ""));
        open(launch);
        settle();
        for (String step : System.getProperty("launcher.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                settle();
            }
        }

        Activity activity = top.get();
        System.out.println("screen            : " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        System.out.println("visible texts:");
        dumpTexts(decor, "  ");
        List<View> front = frontWindows();
        java.util.Collections.reverse(front);
        front.remove(decor);
        for (View w : front) {
            System.out.println("in front of it:");
            dumpTexts(w, "  ");
        }
        for (Notification n : notifications()) {
            System.out.println("notification      : " + n.tickerText);
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas);
        // a dialog or popup in front, over the dimmed screen, where its window's gravity puts it
        for (View w : front) {
            canvas.drawARGB(0x66, 0, 0, 0);
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) w.getLayoutParams();
            int g = android.view.Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR);
            int h = g & android.view.Gravity.HORIZONTAL_GRAVITY_MASK, v = g & android.view.Gravity.VERTICAL_GRAVITY_MASK;
            float x = h == android.view.Gravity.LEFT ? lp.x : h == android.view.Gravity.RIGHT ? bitmap.getWidth() - w.getWidth() - lp.x
                    : (bitmap.getWidth() - w.getWidth()) / 2f + lp.x;
            float y = v == android.view.Gravity.TOP ? lp.y : v == android.view.Gravity.BOTTOM ? bitmap.getHeight() - w.getHeight() - lp.y
                    : (bitmap.getHeight() - w.getHeight()) / 2f + lp.y;
            canvas.save();
            canvas.translate(x, y);
            draw(w, canvas);
            canvas.restore();
        }
        // the display is black where no window draws (a surface view's hole, with no frame drawn in the surface behind it)
        Bitmap shown = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas display = new Canvas(shown);
        display.drawColor(android.graphics.Color.BLACK);
        display.drawBitmap(bitmap, 0, 0, null);
        bitmap = shown;
        File out = new File(System.getProperty("launcher.out", "target/screenshots/launcher.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot        : " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }

    /** Draws a window; where the host can't draw a view's scroll bars (it made none for it), without them. */
    private static void draw(View window, Canvas canvas) {
        int saved = canvas.getSaveCount();
        try {
            window.draw(canvas);
        } catch (NullPointerException noScrollBar) {
            canvas.restoreToCount(saved); // the failed draw left the failing view's translation and clip on the canvas
            withoutScrollBars(window);
            window.draw(canvas);
        }
    }

    /**
     * The view and the ones in it drawn without scroll bars (one scrolled or paged out of sight too: the window draws it), and
     * the ones fading out, which the host made no bar for, off.
     */
    private static void withoutScrollBars(View v) {
        v.setVerticalScrollBarEnabled(false);
        v.setHorizontalScrollBarEnabled(false);
        Object bars = org.robolectric.util.ReflectionHelpers.getField(v, "mScrollCache");
        if (bars != null && org.robolectric.util.ReflectionHelpers.getField(bars, "scrollBar") == null) {
            org.robolectric.util.ReflectionHelpers.setField(bars, "state", 0);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withoutScrollBars(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * The way each job begins: the app from its launcher, the first-start guide skipped, the
     * service terms agreed and the account logged in on the server stand-in; ends on the main screen.
     */
    Activity startLoggedIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServerStandIn();
        joinServices(app);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        String agreed = app.getString(app.getResources().getIdentifier("agreed", "string", app.getPackageName()));
        for (String step : ("click:guide_page_skip;type:username=" + account + ";type:pwd=" + password
                + ";click:login;click:" + agreed).split(";")) {
            perform(step);
            settle();
        }
        // the service logs in over the network in real time
        // (the clock goes on as the screens settle: the service retries on it)
        for (long end = System.currentTimeMillis() + 60000; !top.get().getClass().getSimpleName().equals("MainActivity"); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main screen not shown on " + top.get().getClass().getName() + " within 60000 ms");
            }
            perform("wait:500");
            settle();
        }
        // the first time, the main screen asks to turn on notifications (the host's notification service says they are off): later
        String later = string("letter");
        if (shows(later)) {
            step("click:" + later);
        }
        return top.get();
    }

    /**
     * A start on a device where the account logged in on an earlier run: its saved login is written
     * first with the app's own code, as that login left it (LoginView: history.bin with the MD5 it
     * sent, the digit id and uid the server gave, in the login history; the first start's guide
     * seen), then the app starts from its launcher and logs in in the background; ends, the login
     * done, on the screen after the start screen.
     */
    Activity startWithSavedLogin(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServerStandIn();
        standin.server.Accounts.Account a = (ownServer != null ? ownServer : StandInServer.ensureRunning()).accounts().find(account);
        com.selnotec.main.core.MainApp main = (com.selnotec.main.core.MainApp) app;
        main.saveHistoryLoginUser(a.digitId, com.selnotec.main.misc.HashUtil.md5(password), true, false);
        main.getHistoryUserData().setRecentLoginUseType(1);
        main.getHistoryUserData().setHashKey(new com.selnotec.main.viewData.UserViewData(a.uid, 0).getKey());
        main.getHistoryUserData().saveToUserDir(main.getPathConfig(), true);
        com.selnotec.main.environment.LoginHistoryPrefs.addHistory(app, a.digitId);
        new com.selnotec.main.environment.AppInfoPrefs(app).setGuidePageVersion(0);
        joinServices(app);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        // the service logs in over the network in real time, in the background (state 1) while the screens go on
        for (long end = System.currentTimeMillis() + 60000; top.get().getClass().getSimpleName().equals("InitializeActivity")
                || com.selnotec.main.core.CoService.getInstance().getHandlerRegistry().getCurrentState() == 1; ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the saved login not done on " + top.get().getClass().getName() + " within 60000 ms");
            }
            perform("wait:500");
            settle();
        }
        return top.get();
    }

    /** Starts the server stand-in (README) unless one runs already, and points the app's server setting at it. */
    static void startServerStandIn() throws Exception {
        StandInServer server = ownServer != null ? ownServer : StandInServer.ensureRunning();
        DebugSettings.serverEnv = SelnoTecConfig.NetType.SELF_DEFINE;
        DebugSettings.customServerUrl = "http://127.0.0.1:" + server.httpPort() + "/";
    }

    /**
     * A user's run (launch): the stand-in that listens on port 5002 already (the README's exec:java one, or that of the run
     * of another device beside this one), so that two runs, one per device, meet on it; else this run's own there.
     */
    private static void joinStandIn() throws Exception {
        try (java.net.Socket held = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), StandInServer.DEFAULT_HTTP_PORT)) {
            System.out.println("server stand-in   : the one on port " + StandInServer.DEFAULT_HTTP_PORT + " (exec:java's, or another run's)");
            DebugSettings.serverEnv = SelnoTecConfig.NetType.SELF_DEFINE;
            DebugSettings.customServerUrl = "http://127.0.0.1:" + StandInServer.DEFAULT_HTTP_PORT + "/";
        } catch (java.io.IOException none) {
            startServerStandIn();
        }
    }

    /** A test's own stand-in on free ports (StandInServer.start(0, 0, ...)), used instead of the default one when set. */
    static StandInServer ownServer;

    /**
     * The test servers (broker, push, statistics and log stand-ins) and the app's services, joined
     * to the screens the way the device runs them (ServiceJoin).
     */
    void joinServices(Application app) throws Exception {
        // the user allows what the app asks for (storage, phone state, location...)
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device is on Wi-Fi (a connected network has a type name, as on a device)
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // the device's media store, which indexes the pictures and videos in shared storage
        org.robolectric.Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        TestServers.start();
        services = TestServers.services();
        // the voice engine's service, which the call engine binds
        services.join("com.zallarix.audio.manager.MyService");
        services.join("com.selnotec.main.core.CoService");
        // a second client of the test (standin.server.PeerClient) awaits what the app sends with the app's clock running
        standin.server.PeerClient.meanwhile = () -> {
            try {
                pass(100);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("open              : " + cls.getName());
        if (top != null && !top.get().isDestroyed()) {
            top.pause().stop();
        }
        // as the device does: a screen already in the task comes to the front with the intent
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : screens) {
                if (c.get().getClass() == cls && !c.get().isFinishing()) {
                    screens.remove(c);
                    screens.push(c);
                    top = c;
                    c.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        top = Robolectric.buildActivity(cls, intent).setup();
        screens.push(top);
        reap();
    }

    /**
     * As the device does: a screen that finished goes (onDestroy, so it leaves the service's
     * screens), and when the one on top finished, the one under it comes back.
     */
    private void reap() {
        boolean topGone = false;
        Activity gone = null;
        for (java.util.Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (c == top) {
                    c.pause().stop();
                    topGone = true;
                    gone = c.get();
                }
                c.destroy();
                it.remove();
            }
        }
        // as the device does: a screen that finished after starting another is replaced by it, the one under it stays
        boolean replaced = startedInOrder.stream().anyMatch(i -> i.getComponent() != null) && !resultTo.containsKey(gone);
        if (topGone && !screens.isEmpty() && !replaced) {
            top = screens.peek();
            System.out.println("back to           : " + top.get().getClass().getName());
            top.restart();
            // as the device does: the result of a screen started for one reaches its caller before it resumes
            Object[] to = gone == null ? null : resultTo.remove(gone);
            if (to != null && to[0] == top.get()) {
                shadowOf(top.get()).callOnActivityResult((Integer) to[1], shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            }
            top.resume();
        }
    }

    /**
     * At a test's end: the screens' windows removed (as when their process goes), so that none of them
     * lays out again while the next test sets up, when the host has no application yet.
     */
    void closeWindows() throws Exception {
        standin.server.PeerClient.meanwhile = null;
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Method remove = global.getClass().getMethod("removeView", View.class, boolean.class);
        for (View v : windows()) {
            remove.invoke(global, v, true);
        }
    }

    /** The root views of the windows shown (the screens, their dialogs and popups), oldest first. */
    @SuppressWarnings("unchecked")
    static List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        return new java.util.ArrayList<>((List<View>) views.get(global));
    }

    /** The screens started for a result: the caller and the request code. */
    private final java.util.Map<Activity, Object[]> resultTo = new java.util.IdentityHashMap<>();

    /** The intents without a component (to other apps: a share, a dialer...) that the screens started, in order. */
    final List<Intent> toOtherApps = new java.util.ArrayList<>();

    /** The screens started and not yet opened, oldest first. */
    private final java.util.LinkedList<Intent> startedInOrder = new java.util.LinkedList<>();

    /** As the device does: screens started in one pass open in the order they were started (the host hands out the last one first). */
    private void takeStarted() {
        int queued = startedInOrder.size();
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            startedInOrder.add(queued, s);
        }
    }

    /**
     * The camera whose preview runs sees the text's QR code, black on white, in the middle, and goes on seeing it: a frame
     * (NV21) to each preview callback that asks for one (a one-shot callback, as the scanner asks, the next frame).
     */
    private static void scanWithCamera(String text) throws Exception {
        android.hardware.Camera camera = DeviceCamera.previewing();
        if (camera == null) {
            throw new IllegalStateException("no camera preview runs");
        }
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                text, com.google.zxing.BarcodeFormat.QR_CODE, Math.min(size.width, size.height) - 20, Math.min(size.width, size.height) - 20);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight() && code.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        DeviceCamera.sees(frame);
    }

    /**
     * The device's camera app (another app), asked by a screen for a photo (IMAGE_CAPTURE): it takes one with the back
     * camera, writes it where the screen named (its EXTRA_OUTPUT) and answers the screen with RESULT_OK.
     */
    private static void cameraApp(Activity caller, Intent capture) throws Exception {
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.hardware.Camera camera = android.hardware.Camera.open(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);
        byte[][] photo = new byte[1][];
        camera.takePicture(null, null, (jpeg, c) -> photo[0] = jpeg);
        camera.release();
        try (java.io.OutputStream os = caller.getContentResolver().openOutputStream(out)) {
            os.write(photo[0]);
        }
        System.out.println("camera app        : a photo taken to " + out);
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /**
     * "intent:<action>,<mime type>[?extras]": another app hands the intent to this one (a share: ACTION_SEND with a text, or
     * a file of shared storage given as f:<path>, or another app's content as u:<uri>), and the device starts the app's screen whose intent filter takes it.
     */
    private static void fromAnotherApp(String arg) {
        Application app = RuntimeEnvironment.getApplication();
        int q = arg.indexOf('?');
        String[] head = (q < 0 ? arg : arg.substring(0, q)).split(",", 2);
        Intent intent = new Intent(head[0]);
        if (head.length > 1) {
            intent.setType(head[1]);
        }
        putExtras(intent, q < 0 ? "" : arg.substring(q + 1));
        List<android.content.pm.ResolveInfo> takers = app.getPackageManager().queryIntentActivities(
                new Intent(intent).setPackage(app.getPackageName()), 0);
        if (takers.isEmpty()) {
            throw new IllegalStateException("no screen of the app takes " + intent);
        }
        intent.setClassName(app, takers.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("from another app  : " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        app.startActivity(intent);
    }

    /** Lets queued and delayed work run and follows the activities that the screen on top starts. */
    void settle() throws Exception {
        for (int i = 0; i < MAX_FOLLOW; i++) {
            services.deliverStarted();
            locate();
            runClock(2000);
            surfaces();
            tell();
            takeStarted();
            reap();
            takeStarted();
            Activity caller = top == null ? null : top.get();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = caller == null ? null
                    : shadowOf(caller).peekNextStartedActivityForResult();
            Intent next = startedInOrder.poll();
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    toOtherApps.add(next);
                    System.out.println("to another app    : " + next + (next.getExtras() == null ? "" : " " + next.getExtras()));
                    if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) && caller != null) {
                        if (forResult != null && forResult.intent.filterEquals(next)) {
                            shadowOf(caller).getNextStartedActivityForResult();
                        }
                        cameraApp(caller, next);
                        continue;
                    }
                }
                return;
            }
            open(next);
            // a screen started for a result: its result goes back to the caller when it finishes
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(caller).getNextStartedActivityForResult();
                if (forResult.requestCode >= 0) {
                    resultTo.put(top.get(), new Object[] {caller, forResult.requestCode});
                }
            }
        }
    }

    /** The surfaces the device made, so that each is made once. */
    private final java.util.Set<Object> surfacesMade = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** As the device does: a surface view or texture view shown on the top screen gets its surface. */
    private void surfaces() {
        if (top == null || top.get().isFinishing()) {
            return;
        }
        List<View> views = new java.util.ArrayList<>();
        collectShown(top.get().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof android.view.SurfaceView && surfacesMade.add(v)) {
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(holder.getCallbacks())) {
                    c.surfaceCreated(holder);
                    c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                }
            } else if (v instanceof android.view.TextureView && ((android.view.TextureView) v).getSurfaceTextureListener() != null
                    && surfacesMade.add(v)) {
                ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(
                        new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
            }
        }
    }

    private static void collectShown(View v, List<View> out) {
        if (!onScreen(v)) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectShown(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private int toastsTold;
    private CharSequence clipTold;

    /** Prints the toasts shown and the clipboard's new text, as a user sees them. */
    private void tell() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsTold < toasts.size(); toastsTold++) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsTold)), "text");
            System.out.println("toast             : " + text);
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(Application.CLIPBOARD_SERVICE);
        android.content.ClipData clip = clipboard.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        if (text != null && !text.toString().equals(String.valueOf(clipTold))) {
            clipTold = text;
            System.out.println("clipboard         : " + text);
        }
    }

    /**
     * The step that taps the centre of the view's part on screen ("tap:x,y"), for a view a user sees but can't
     * name (a grid's picture, a row with no text); it fails when the view is not shown.
     */
    static String tapOn(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        if (!onScreen(v) || !v.getGlobalVisibleRect(r)) {
            throw new IllegalStateException(v + " is not shown on screen");
        }
        return "tap:" + r.exactCenterX() + "," + r.exactCenterY();
    }

    /** Performs the steps, each followed by settle(). */
    void step(String... steps) throws Exception {
        for (String s : steps) {
            perform(s);
            settle();
        }
    }

    /** A string of the app's resources, by name. */
    String string(String name) {
        Activity a = top.get();
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    void perform(String step) throws Exception {
        frameDue();
        int colon = step.indexOf(':');
        String verb = step.substring(0, colon);
        String arg = step.substring(colon + 1);
        if (verb.equals("wait")) {
            // in real time too: the service's network threads (login, node server) run on the clock
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            do {
                pass(50);
            } while (System.currentTimeMillis() < end);
        } else if (verb.equals("until")) {
            int eq = arg.lastIndexOf('=');
            String what = eq < 0 ? arg : arg.substring(0, eq);
            System.out.println("until             : " + what);
            until(what, () -> reaches(what) || shows(what), eq < 0 ? 20000 : Long.parseLong(arg.substring(eq + 1)));
        } else if (verb.equals("type")) {
            int eq = arg.indexOf('=');
            EditText field = (EditText) find(arg.substring(0, eq));
            System.out.println("type              : " + arg);
            // a tap on the field, what it holds cleared, then the text key by key
            touch(field, 0);
            field.getText().clear();
            typeKeys(field, arg.substring(eq + 1));
        } else if (verb.equals("back")) {
            // the device's back key, pressed and let go: the screen's key handling (onKeyDown) first, as on a device
            System.out.println("back              : " + top.get().getClass().getSimpleName());
            top.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            top.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (verb.equals("menu")) {
            menu(arg);
        } else if (verb.equals("click")) {
            System.out.println("click             : " + arg);
            touch(find(arg), 0);
        } else if (verb.equals("hold")) {
            // a long press, or the finger held down for the time given
            int eq = arg.lastIndexOf('=');
            long ms = eq < 0 ? android.view.ViewConfiguration.getLongPressTimeout() + 100 : Long.parseLong(arg.substring(eq + 1));
            String what = eq < 0 ? arg : arg.substring(0, eq);
            System.out.println("hold              : " + what + " (" + ms + " ms)");
            if (what.matches("[0-9.]+,[0-9.]+")) {
                // a point of the screen, in the screenshot's pixels (a view with no id or text)
                touch(frontWindow(), Float.parseFloat(what.substring(0, what.indexOf(','))), Float.parseFloat(what.substring(what.indexOf(',') + 1)), ms);
            } else {
                touch(find(what), ms);
            }
        } else if (verb.equals("tap")) {
            String[] f = arg.split(",");
            System.out.println("tap               : " + arg);
            View window = frontWindow();
            float x = Float.parseFloat(f[0]), y = Float.parseFloat(f[1]);
            long down = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        } else if (verb.equals("swipe")) {
            swipe(arg);
        } else if (verb.equals("file")) {
            // a file of this machine copied into the device's shared storage
            int eq = arg.lastIndexOf('=');
            File from = new File(arg.substring(0, eq));
            File folder = new File(android.os.Environment.getExternalStorageDirectory(), arg.substring(eq + 1));
            folder.mkdirs();
            java.nio.file.Files.copy(from.toPath(), new File(folder, from.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            System.out.println("file              : " + from.getName() + " in " + folder);
        } else if (verb.equals("camera")) {
            System.out.println("camera sees       : the QR code of " + arg);
            scanWithCamera(arg);
        } else if (verb.equals("open")) {
            int q = arg.indexOf('?');
            Intent intent = new Intent().setClassName(top.get(), q < 0 ? arg : arg.substring(0, q));
            putExtras(intent, q < 0 ? "" : arg.substring(q + 1));
            top.get().startActivity(intent);
        } else if (verb.equals("intent")) {
            fromAnotherApp(arg);
        } else if (verb.equals("location")) {
            String[] f = arg.split(",");
            position = new Location(LocationManager.GPS_PROVIDER);
            position.setLatitude(Double.parseDouble(f[0]));
            position.setLongitude(Double.parseDouble(f[1]));
            position.setAccuracy(5);
            locate();
        } else if (verb.equals("place")) {
            String[] f = arg.split(",", 6);
            Address a = new Address(Locale.getDefault());
            a.setLatitude(Double.parseDouble(f[0]));
            a.setLongitude(Double.parseDouble(f[1]));
            a.setFeatureName(f[2]);
            a.setAddressLine(0, f[3]);
            if (f.length == 6) {
                // its province and city, as the geocoder names them
                a.setAdminArea(f[4]);
                a.setLocality(f[5]);
            }
            ShadowPoiSearch.addPlace(a);
        } else if (verb.equals("push")) {
            int eq = arg.indexOf('=');
            String account = arg.substring(0, eq);
            String device = StandInServer.ensureRunning().push().pushDevice(account);
            if (device == null) {
                throw new IllegalStateException("no push token of " + account + " on the server stand-in");
            }
            System.out.println("push              : to " + account + " (device " + device + ")");
            // the device subscribes a while after it binds: sent once the broker has its subscription (the
            // broker keeps it for the device's next connection), then the device runs until the push SDK hands
            // it to the app (RECEIVE_PUSH_MESSAGE)
            String pkg = top.get().getPackageName();
            byte[] payload = arg.substring(eq + 1).getBytes("UTF-8");
            if (!TestServers.drive(() -> TestServers.subscribed("personal_" + device), 15000)) {
                throw new IllegalStateException("device " + device + " has not subscribed to its push topic");
            }
            int received = pushesReceived();
            TestServers.push.push(device, false, pkg, PushServer.STYLE_CUSTOM, payload);
            if (!TestServers.drive(() -> pushesReceived() > received, 15000)) {
                throw new IllegalStateException("the push has not reached device " + device);
            }
        } else if (verb.equals("notification")) {
            tapNotification(arg);
        } else if (verb.equals("keys")) {
            keys(arg);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The clock runs, as wait: lets it, the screens that open followed, until the condition holds; fails, naming what was
     * awaited, when it has not within ms (the server's answers come in real time, later on a busy machine).
     */
    void until(String what, java.util.function.BooleanSupplier shown, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!shown.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not shown on " + top.get().getClass().getName() + " within " + ms + " ms");
            }
            pass(100);
            if (top.get().isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || shadowOf(top.get()).peekNextStartedActivity() != null) {
                settle();
            }
        }
    }

    /** Whether a finger can reach a view with the id name or text (the view shown, enabled). */
    private boolean reaches(String what) {
        try {
            find(what);
            return true;
        } catch (RuntimeException notShown) {
            return false;
        }
    }

    /** The first notification shown that holds the text (its ticker, title or text, as the status bar shows them), or null. */
    static Notification notification(String text) {
        for (Notification n : notifications()) {
            for (CharSequence t : new CharSequence[] {n.tickerText, n.extras.getCharSequence(Notification.EXTRA_TITLE),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT)}) {
                if (t != null && t.toString().contains(text)) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * "notification:<n>" taps the n-th notification shown; "notification:<text>[=<ms>]" the one that holds the text once it
     * shows (a call that rings on this device): the clock runs until then, as until: does (20 s if no time is given).
     */
    private void tapNotification(String arg) throws Exception {
        Notification n;
        if (arg.matches("\\d+")) {
            n = notifications().get(Integer.parseInt(arg));
        } else {
            int eq = arg.lastIndexOf('=');
            String text = eq < 0 ? arg : arg.substring(0, eq);
            until("a notification of " + text, () -> notification(text) != null, eq < 0 ? 20000 : Long.parseLong(arg.substring(eq + 1)));
            n = notification(text);
        }
        System.out.println("tap notification  : " + n.tickerText);
        n.contentIntent.send();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /** How many push messages the push SDK has handed to the app (its RECEIVE_PUSH_MESSAGE broadcasts). */
    private static int pushesReceived() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "com.jallenia.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** Hands the device position (if a step gave one) to Robolectric's location manager, as a fresh GPS fix. */
    private void locate() throws InterruptedException {
        if (position == null) {
            return;
        }
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        position.setTime(System.currentTimeMillis());
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(new Location(position));
        Thread.sleep(200);
    }

    /** Whether a text on screen, of the top screen, its dialog in front or its popup, holds the text. */
    boolean shows(String text) {
        for (View w : frontWindows()) {
            if (holds(w, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View v, String text) {
        if (!onScreen(v)) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the view is shown on the screen: visible up to its window, with a size, and not scrolled or paged out of sight. */
    static boolean onScreen(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /**
     * The windows a finger reaches, the front one first: a popup of the top screen, then its dialog in front
     * (which takes every touch), else the screen itself.
     */
    private List<View> frontWindows() {
        List<View> found = new java.util.ArrayList<>();
        Activity a = top.get();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null && activityOf(popup.getContentView().getContext()) == a) {
            found.add(popup.getContentView().getRootView());
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == a) {
            found.add(dialog.getWindow().getDecorView());
        } else {
            found.add(a.getWindow().getDecorView());
        }
        return found;
    }

    /** The window in front, where a tap at a point of the screen lands. */
    private View frontWindow() {
        return frontWindows().get(0);
    }

    private static Activity activityOf(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The view with the id name or visible text that a finger can reach on the front windows; fails saying why not. */
    private View find(String what) {
        View hidden = null;
        for (View w : frontWindows()) {
            int id = w.getResources().getIdentifier(what, "id", w.getContext().getPackageName());
            List<View> matches = new java.util.ArrayList<>();
            collect(w, id, what, matches);
            for (View v : matches) {
                if (onScreen(v) && v.isEnabled()) {
                    return v;
                }
                hidden = hidden != null ? hidden : v;
            }
        }
        if (hidden != null) {
            throw new IllegalStateException("view " + what + " on " + top.get().getClass().getName() + " is not shown on screen"
                    + " (shown " + hidden.isShown() + ", size " + hidden.getWidth() + "x" + hidden.getHeight()
                    + ", enabled " + hidden.isEnabled() + ")");
        }
        throw new IllegalArgumentException("no view " + what + " on " + top.get().getClass().getName());
    }

    /** The views with the id, or else showing exactly the text, in layout order. */
    private static void collect(View v, int id, String text, List<View> out) {
        if ((id != 0 && v.getId() == id) || (text != null && v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, text, out);
            }
        }
    }

    /**
     * A finger down at the centre of the view's part on screen and up again after holdMs (0: a tap), through
     * its window's touch events, as the device delivers them.
     */
    private void touch(View v, long holdMs) throws Exception {
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        touch(v.getRootView(), r.exactCenterX(), r.exactCenterY(), holdMs);
    }

    /** A finger down at a point of the window and up again after holdMs (0: a tap), through its touch events. */
    private void touch(View window, float x, float y, long holdMs) throws Exception {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (long held = 0; held < holdMs; held += 50) {
            pass(50);
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drawn across the front window, from one point to another in 300 ms ("left" and the like: across the middle). */
    private void swipe(String arg) throws Exception {
        View window = frontWindow();
        float w = window.getWidth(), h = window.getHeight();
        float[] p;
        switch (arg) {
            case "left": p = new float[] {w * 0.8f, h / 2, w * 0.2f, h / 2}; break;
            case "right": p = new float[] {w * 0.2f, h / 2, w * 0.8f, h / 2}; break;
            case "up": p = new float[] {w / 2, h * 0.7f, w / 2, h * 0.3f}; break;
            case "down": p = new float[] {w / 2, h * 0.3f, w / 2, h * 0.7f}; break;
            default:
                String[] f = arg.split(",");
                p = new float[] {Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3])};
        }
        System.out.println("swipe             : " + arg);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        for (int i = 1; i <= 10; i++) {
            runClock(30);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, p[2], p[3], 0));
        // the display draws a few frames, so that what slides (a pager's page) reaches where it goes
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, (int) w), Math.max(1, (int) h), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            window.draw(new android.graphics.Canvas(frame));
            runClock(500);
        }
    }

    /**
     * An item of the top screen's toolbar: tapped where the toolbar shows it, else, where it is in the overflow,
     * the overflow opened and the item tapped there.
     */
    private void menu(String name) throws Exception {
        Activity a = top.get();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        System.out.println("menu              : " + name);
        List<View> items = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), id, "\0", items);
        for (View v : items) {
            if (v instanceof android.support.v7.view.menu.ActionMenuItemView && onScreen(v)) {
                touch(v, 0);
                return;
            }
        }
        List<View> bars = new java.util.ArrayList<>();
        collect(a.getWindow().getDecorView(), a.getResources().getIdentifier("toolbar", "id", a.getPackageName()), "\0", bars);
        for (View bar : bars) {
            if (bar instanceof android.support.v7.widget.Toolbar && onScreen(bar)) {
                android.view.MenuItem item = ((android.support.v7.widget.Toolbar) bar).getMenu().findItem(id);
                if (item != null && item.isVisible() && item.isEnabled() && ((android.support.v7.widget.Toolbar) bar).showOverflowMenu()) {
                    settle();
                    touch(find(item.getTitle().toString()), 0);
                    return;
                }
            }
        }
        throw new IllegalStateException("menu item " + name + " is not shown on " + a.getClass().getName());
    }

    /**
     * The clock runs for ms, in real time too (the service's network threads run on it), as the device's camera gives its
     * preview frames and the display draws its frames.
     */
    private void pass(long ms) throws Exception {
        runClock(ms);
        services.deliverStarted();
        DeviceCamera.frame();
        long drawn = System.currentTimeMillis();
        frames();
        Thread.sleep(Math.max(0, ms - (System.currentTimeMillis() - drawn)));
    }

    /**
     * The main looper's clock runs for ms as the device's does: a frame that a screen asked for (the display gives one each
     * 15 ms while asked, HostedApp) comes at its time, not at the end of the run, and what it starts goes on from there (the
     * clock goes a frame at a time: Robolectric's looper runs past a frame asked for while the layout holds the queue).
     */
    private static void runClock(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        long step = org.robolectric.shadows.ShadowChoreographer.getFrameDelay().toMillis();
        for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
            long frame = org.robolectric.shadows.ShadowChoreographer.getNextVsyncTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(end, frame >= now ? frame + 1 : now + step) - now));
        }
        frameDue();
    }

    /** The frame asked for comes: the display draws what changed before a user looks at the screen or touches it. */
    private static void frameDue() {
        long frame = org.robolectric.shadows.ShadowChoreographer.getNextVsyncTime(), now = SystemClock.uptimeMillis();
        if (frame >= now) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame + 1 - now));
        }
    }

    /** The display's bitmap the frames are drawn on. */
    private Bitmap display;

    /**
     * As the display does: the windows of the top screen that changed are drawn, so that what moves on its own (a pager
     * scrolled smoothly, a list flung) goes on with the clock.
     */
    private void frames() {
        if (top == null || top.get().isFinishing()) {
            return;
        }
        java.util.Set<View> shown = new java.util.LinkedHashSet<>(frontWindows());
        shown.add(top.get().getWindow().getDecorView());
        for (View w : shown) {
            if (w.isDirty() && w.getWidth() > 0 && w.getHeight() > 0) {
                if (display == null || display.getWidth() < w.getWidth() || display.getHeight() < w.getHeight()) {
                    display = Bitmap.createBitmap(Math.max(w.getWidth(), display == null ? 0 : display.getWidth()),
                            Math.max(w.getHeight(), display == null ? 0 : display.getHeight()), Bitmap.Config.ARGB_8888);
                }
                draw(w, new Canvas(display));
            }
        }
    }

    private static void putExtras(Intent intent, String spec) {
        for (String pair : spec.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1);
            if (value.startsWith("i:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("l:")) {
                intent.putExtra(key, Long.parseLong(value.substring(2)));
            } else if (value.startsWith("b:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else if (value.startsWith("f:")) {
                // a file of the device's shared storage, by its uri
                intent.putExtra(key, android.net.Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(), value.substring(2))));
            } else if (value.startsWith("u:")) {
                // what another app's provider serves, by its uri
                intent.putExtra(key, android.net.Uri.parse(value.substring(2)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void dumpTexts(View v, String indent) {
        if (!onScreen(v)) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + t);
            }
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + v.getClass().getSimpleName() + " [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dumpTexts(g.getChildAt(i), indent);
            }
        }
    }

    /**
     * A tap on a view of a window the app shows over all screens (an overlay its service added, such as a call's
     * float button), by id name or text, at the view's centre through that window's touch events; fails when no
     * overlay shows it.
     */
    void tapOverlay(String what) throws Exception {
        for (View w : windows()) {
            int type = ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).type;
            if (type != android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && type != android.view.WindowManager.LayoutParams.TYPE_PHONE
                    && type != android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT && type != android.view.WindowManager.LayoutParams.TYPE_TOAST) {
                continue;
            }
            List<View> matches = new java.util.ArrayList<>();
            collect(w, w.getResources().getIdentifier(what, "id", w.getContext().getPackageName()), what, matches);
            for (View v : matches) {
                if (onScreen(v) && v.isEnabled()) {
                    System.out.println("tap overlay       : " + what);
                    touch(v, 0);
                    settle();
                    return;
                }
            }
        }
        throw new IllegalStateException("no overlay window shows " + what);
    }

    /**
     * "keys:<text>": the keyboard types the text, key by key, into the field that has the focus in the front window
     * (a field a user tapped, one of several that share an id: "tap:" or tapOn first).
     */
    private void keys(String text) {
        View focus = frontWindow().findFocus();
        if (!(focus instanceof EditText) || !onScreen(focus)) {
            throw new IllegalStateException("no text field shown has the focus on " + top.get().getClass().getName());
        }
        EditText field = (EditText) focus;
        System.out.println("keys              : " + text);
        typeKeys(field, text);
    }

    /** The text key by key at the field's cursor, each key committed as its own text as the keyboard does (an input filter sees only that key). */
    static void typeKeys(EditText field, String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int from = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
            int to = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
            field.getText().replace(from, to, text.substring(i, text.offsetByCodePoints(i, 1)));
        }
    }
}
