/*
 * Stand-in for the phone the app runs on: under Robolectric it launches the manifest's launcher
 * activity, plays the activity manager (starts what the app starts, follows finish and Back),
 * answers the app's permission requests like the system dialog (granting all but those it is told
 * to refuse), stands in for the camera sensor (NV21 frames of a moving picture to the open camera),
 * the microphone (a paced tone through AudioRecord), the speaker (show tells what it played), the
 * hardware encoders (HardwareEncoders) and the screen (the activity, its dialog and the windows the
 * app adds), and takes typed commands (see HELP).
 * Run it with stubs/device.sh; tests drive the same class directly.
 */
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    public static final String HELP = "commands: show | type <id> <text> | tap <id> [<n>] | menu <id> | up | back"
            + " | dialog ok|cancel|<item> | refresh <id> | headset on|off | recreate | home | reopen | wait <ms>"
            + " | logcat [<lines>] | screenshot <file.png> | quit"
            + "   (<n>: the n-th view with that id, from 0, e.g. a list row's button)";
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final int FRAME_MILLIS = 66;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<String> refused;
    private final List<String> events = new ArrayList<>();
    private long nextFrame;
    private int frameCount;
    /** What the speaker played since the last show: seconds, and the loudest sample. */
    private double playedSeconds;
    private int playedPeak;

    public Device(Set<String> refused, boolean overlay) {
        this.refused = refused;
        ShadowSettings.setCanDrawOverlays(overlay);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowAudioRecord.setSourceProvider(record -> new Tone(record.getSampleRate(), record.getChannelCount()));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played(data, format));
        HardwareEncoders.install();
    }

    /** 16-bit PCM that the app wrote to an AudioTrack. */
    private synchronized void played(byte[] data, AudioFormat format) {
        playedSeconds += data.length / 2.0 / format.getChannelCount() / format.getSampleRate();
        for (int i = 0; i + 1 < data.length; i += 2) {
            playedPeak = Math.max(playedPeak, Math.abs((short) (data[i] & 0xFF | data[i + 1] << 8)));
        }
    }

    /** Starts the manifest's launcher activity. */
    public Activity start(Intent extras) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) intent.putExtras(extras);
        launch(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Events the device saw: activities started and finished, system screens, permission answers. */
    public List<String> events() {
        return events;
    }

    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Only FLAG_ACTIVITY_CLEAR_TASK is honoured. Android also acts on flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP, while here every launch pushes a
        // new instance onto the stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
        }
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) previous.pause();
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (previous != null) previous.stop();
        events.add("started " + type.getSimpleName());
    }

    /** Runs what is due on the main thread, then answers what the app asked of the system. */
    public void settle() {
        for (int pass = 0; pass < 20; pass++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!handleSystem()) return;
        }
    }

    private boolean handleSystem() {
        Activity top = current();
        if (top == null) return false;
        if (top.isFinishing()) {
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause();
            // No result is handed to the activity below. A finished activity's setResult never
            // reaches the caller's onActivityResult, which Android calls when the activity was
            // started for a result.
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
            finished.stop().destroy();
            events.add("finished " + top.getClass().getSimpleName());
            return true;
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return false;
        if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            answerPermissions(top, intent);
        } else if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            launch(intent);
        } else {
            // The other screen is only recorded as an event. The app's activity stays resumed in
            // front, whereas on Android it would pause and stop behind the screen that opened.
            events.add("system screen " + intent.getAction() + " " + intent.getData());
        }
        return true;
    }

    private void answerPermissions(Activity activity, Intent request) {
        // No dialog appears, and each request is answered at once from refused alone, so repeated
        // requests always get the same answer. Android shows a dialog and, after repeated
        // refusals, may deny without asking.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean grant = !refused.contains(names[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) shadowOf(app).grantPermissions(names[i]);
            events.add((grant ? "granted " : "refused ") + names[i]);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Lets ms pass: the main thread's clock runs on, and the camera delivers frames. */
    public void pass(long ms) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (last < end) {
            Thread.sleep(10);
            long now = Math.min(System.currentTimeMillis(), end);
            // The main thread's clock runs as far as real time did, however slow the machine.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            feedCamera();
            while (handleSystem()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** An NV21 frame to each open camera: diagonal stripes that move with each frame. */
    private void feedCamera() {
        if (SystemClock.uptimeMillis() < nextFrame || current() == null) return;
        // Frames come every 66 ms of the main thread's clock, whatever preview frame rate the app
        // set, while a camera on a phone paces frames by its own settings.
        nextFrame = SystemClock.uptimeMillis() + FRAME_MILLIS;
        for (View view : views(current().getWindow().getDecorView())) {
            if (!(view instanceof org.bramenix.design.cameraview.CameraView)) continue;
            Object impl = ReflectionHelpers.getField(view, "mImpl");
            Camera camera = ReflectionHelpers.getField(impl, "mCamera");
            org.bramenix.design.cameraview.Size size = ((org.bramenix.design.cameraview.CameraView) view).getPreviewSize();
            if (camera == null || size == null) continue;
            int w = size.getWidth(), h = size.getHeight();
            byte[] frame = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    frame[y * w + x] = (byte) ((x + y + frameCount * 8) & 0xFF);
                }
            }
            Arrays.fill(frame, w * h, frame.length, (byte) 128);
            frameCount++;
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    public View find(String id, int n) {
        Activity activity = current();
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        if (res == 0) res = app.getResources().getIdentifier(id, "id", "android");
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(0, dialog.getWindow().getDecorView());
        for (View root : roots) {
            for (View view : views(root)) {
                if (view.getId() == res && view.isShown() && n-- == 0) return view;
            }
        }
        throw new IllegalArgumentException("no view " + id);
    }

    public void type(String id, String text) {
        ((EditText) find(id, 0)).setText(text);
        settle();
    }

    public void tap(String id, int n) {
        View view = find(id, n);
        if (!view.isEnabled()) throw new IllegalStateException(id + " is disabled");
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
    }

    public void menu(String id) {
        int res = "home".equals(id) ? android.R.id.home : app.getResources().getIdentifier(id, "id", app.getPackageName());
        shadowOf(current()).clickMenuItem(res);
        settle();
    }

    /** Leaves the app for the home screen: the activity in front stops. */
    public void home() {
        // Only pause and stop run. Going home on Android also calls onUserLeaveHint and
        // onSaveInstanceState, which ActivityController runs only through its separate userLeaving
        // and saveInstanceState steps.
        stack.peek().pause().stop();
        settle();
    }

    /** Comes back to the app from the home screen. */
    public void reopen() {
        stack.peek().restart().start().resume();
        settle();
    }

    /** Recreates the activity in front, as a rotation does. */
    public void recreate() {
        stack.peek().recreate();
        settle();
    }

    public void back() {
        // onBackPressed is called directly, so no KEYCODE_BACK key event passes through
        // dispatchKeyEvent or onKeyDown as it would on Android.
        current().onBackPressed();
        settle();
    }

    /** Presses a dialog's ok or cancel button, or picks the n-th item of its list. */
    public void dialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog");
        if (button.matches("\\d+")) {
            ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
            int n = Integer.parseInt(button);
            list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
        } else {
            dialog.getWindow().getDecorView().findViewById("ok".equals(button) ? android.R.id.button1 : android.R.id.button2).performClick();
        }
        settle();
    }

    /** Pulls a refresh layout down as a finger would, so it refreshes. */
    public void refresh(String id) {
        View layout = find(id, 0);
        ((android.support.v4.widget.SwipeRefreshLayout) layout).setRefreshing(true);
        Object listener = ReflectionHelpers.getField(layout, "mListener");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener).onRefresh();
        settle();
    }

    /** Plugs or unplugs a wired headset. */
    public void headset(boolean plugged) {
        // Sent as a plain broadcast. Android's ACTION_HEADSET_PLUG is sticky, so on a phone a
        // receiver registered later would still get the last state, but here it does not.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        settle();
    }

    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> windows = windows();
        if (dialog != null && dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        for (View window : windows) {
            Rect frame = frame(window);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The latest lines the app wrote to logcat. */
    public String logcat(int lines) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : logs.subList(Math.max(0, logs.size() - lines), logs.size())) {
            sb.append(item.type).append(' ').append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The windows that the app added over its activities (a floating tile), drawn in front of them. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View view : manager.getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams && view.isAttachedToWindow()
                    && ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                windows.add(view);
            }
        }
        return windows;
    }

    /** Where a window stands on the screen, by its gravity and offsets; a dialog is centred. */
    private Rect frame(View window) {
        View screen = current().getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect frame = new Rect();
        Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : params.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.getWidth(), screen.getHeight()), params.x, params.y, frame);
        return frame;
    }

    /**
     * The screen as text: activity, toast, speakerphone, what the speaker played since the last
     * show, dialog, then the views with id or text, then the windows that the app added.
     */
    public String show() {
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        sb.append("activity: ").append(activity == null ? "(none, the app has closed)" : activity.getClass().getSimpleName()).append('\n');
        if (ShadowToast.getLatestToast() != null) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        sb.append("speakerphone: ").append(audio.isSpeakerphoneOn() ? "on" : "off").append('\n');
        synchronized (this) {
            sb.append(String.format(java.util.Locale.ROOT, "speaker: played %.2f s, peak %d of 32767%n", playedSeconds, playedPeak));
            playedSeconds = 0;
            playedPeak = 0;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("dialog:\n");
            dump(dialog.getWindow().getDecorView(), 1, sb);
        }
        if (activity == null) return sb.toString();
        sb.append("views:\n");
        dump(activity.getWindow().getDecorView(), 1, sb);
        for (View window : windows()) {
            Rect frame = frame(window);
            sb.append("window at ").append(frame.left).append(',').append(frame.top).append(' ')
                    .append(frame.width()).append('x').append(frame.height()).append(":\n");
            dump(window, 1, sb);
        }
        return sb.toString();
    }

    private void dump(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = name(view.getId());
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        boolean row = view.getParent() instanceof RecyclerView;
        if (id != null || text || row || view instanceof EditText) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            if (row) sb.append("row ").append(((RecyclerView) view.getParent()).getChildAdapterPosition(view)).append(' ');
            sb.append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) sb.append(" \"").append(((TextView) view).getText()).append('"');
            if (view instanceof TextView && ((TextView) view).getError() != null) sb.append(" error=\"").append(((TextView) view).getError()).append('"');
            Boolean checked = flag(view, "isChecked");
            if (checked != null) sb.append(checked ? " checked" : " unchecked");
            if (!view.isEnabled() || Boolean.TRUE.equals(flag(view, "isDisabled"))) sb.append(" disabled");
            sb.append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth, sb);
            }
        }
    }

    /** A widget's own boolean state, such as isChecked, where it has one. */
    private static Boolean flag(View view, String method) {
        try {
            Object value = view.getClass().getMethod(method).invoke(view);
            return value instanceof Boolean ? (Boolean) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private String name(int id) {
        if (id == View.NO_ID) return null;
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int k = 0; k < group.getChildCount(); k++) all.add(group.getChildAt(k));
            }
        }
        return all;
    }

    /** Runs one typed command; returns false for quit. */
    public boolean command(String line, PrintStream out) throws Exception {
        String[] f = line.trim().split("\\s+", 3);
        switch (f[0]) {
            case "show": out.print(show()); break;
            case "type": type(f[1], f.length > 2 ? f[2] : ""); break;
            case "tap": tap(f[1], f.length > 2 ? Integer.parseInt(f[2]) : 0); break;
            case "menu": menu(f[1]); break;
            case "up": menu("home"); break;
            case "back": back(); break;
            case "recreate": recreate(); break;
            case "home": home(); break;
            case "reopen": reopen(); break;
            case "dialog": dialog(f[1]); break;
            case "refresh": refresh(f[1]); break;
            case "headset": headset("on".equals(f[1])); break;
            case "wait": pass(Long.parseLong(f[1])); break;
            case "logcat": out.print(logcat(f.length > 1 ? Integer.parseInt(f[1]) : 20)); break;
            case "screenshot": screenshot(new File(f[1])); break;
            case "quit": return false;
            default: out.println(HELP); return true;
        }
        for (String event : events) out.println("event: " + event);
        events.clear();
        return true;
    }

    /** The command loop of stubs/device.sh, inside a Robolectric sandbox (DeviceSession). */
    static void run(String[] args) throws Exception {
        Set<String> refused = new HashSet<>();
        boolean overlay = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--refuse")) refused.add(args[++i]);
            if (args[i].equals("--no-overlay")) overlay = false;
        }
        Device device = new Device(refused, overlay);
        device.start(null);
        PrintStream out = System.out;
        out.println(HELP);
        device.command("show", out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) continue;
            try {
                if (!device.command(line, out)) break;
                out.println("ok");
            } catch (Exception | AssertionError e) {
                out.println("error: " + e);
            }
            out.flush();
        }
    }
}
