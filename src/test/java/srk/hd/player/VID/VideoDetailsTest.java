/*
 * Tests the video details screen and DownloadIntentService against the shared server and against
 * small socket servers opened inside the test. open() registers, grants storage permission and
 * launches the screen with a ModelVideo under "video_id"; downloaded() places a file where
 * Utility.createFile resolves a name, so the screen treats that video as already saved. Downloads
 * are checked by file length, progress bar and notifications, and by the intent that tapping the
 * finished notification leads to, which openFromNotification returns. slowServer holds its
 * response half-sent until a latch opens, so tests can reach a known 50 percent and then cancel,
 * stall or release it.
 */
package srk.hd.player.VID;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import srk.hd.player.R;
import srk.hd.player.VID.Download.DownloadIntentService;
import srk.hd.player.VID.Download.Downloader;
import srk.hd.player.VID.Download.NotificationClickReceiver;
import srk.hd.player.VID.UI.SRK_VideoDetailsActivitySRK;
import srk.hd.player.VID.model.ModelVideo;
import srk.hd.player.VID.utility.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest extends VidTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * notes reads back every notification posted through this application's NotificationManager,
     * so tests can look them up by id or count them.
     */
    private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private SRK_VideoDetailsActivitySRK open(ModelVideo model) {
        // Registration and the storage permission come first so the screen finds a stored key and
        // may write downloads.
        register();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, SRK_VideoDetailsActivitySRK.class).putExtra("video_id", model);
        // The model travels as an extra and is read back elsewhere with getSerializableExtra under
        // the same "video_id" key.
        return Robolectric.buildActivity(SRK_VideoDetailsActivitySRK.class, intent).setup().get();
    }

    private static File downloaded(String name) throws IOException {
        // Utility.createFile resolves the same path the download code writes to, so a file placed
        // here counts as downloaded; sixteen zero bytes make it non-empty.
        File file = Utility.createFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file;
    }

    /** The details screen that tapping the finished download's notification opens. */
    private ModelVideo openFromNotification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The saved intent inside the notification's PendingIntent is handed straight to
        // NotificationClickReceiver, as a tap would deliver it.
        new NotificationClickReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        return (ModelVideo) shadowOf(app).getNextStartedActivity().getSerializableExtra("video_id");
    }

    /** Serves one 2048-byte file: the headers and first half at once, the rest after more. */
    private static int slowServer(CountDownLatch more) throws IOException {
        // Port 0 lets the system pick any free port, which is returned at the end for the download
        // URL.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // try-with-resources closes both the accepted socket and the listening server when the
            // thread ends, so exactly one connection is served.
            try (ServerSocket closing = server; Socket socket = server.accept()) {
                // Announcing 2048 bytes and sending 1024 means a reader sees 50 percent and then
                // blocks.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
                socket.getOutputStream().write(new byte[1024]);
                // A latch of count 0 sends the rest at once; one never counted down stalls the
                // transfer for the full 60 seconds.
                more.await(60, TimeUnit.SECONDS);
                socket.getOutputStream().write(new byte[1024]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return server.getLocalPort();
    }

    /** The service downloading id_clip.mp4 from 127.0.0.1:port. */
    private ServiceController<DownloadIntentService> startService(String id, int port) {
        // The file name is the last path segment, id plus "_clip.mp4", which is the name later
        // checks pass to Utility.createFile.
        ModelVideo model = new ModelVideo.Builder().withVideoID(id).withVideoPath("http://127.0.0.1:" + port + "/" + id + "_clip.mp4").build();
        DownloadIntentService.startAction(app, model, 0);
        // startAction only queues the service intent; Robolectric runs nothing until the service
        // is built from that intent and startCommand is called.
        return Robolectric.buildService(DownloadIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void relatedVideosLoadAndATapSwitchesInPlace() {
        SRK_VideoDetailsActivitySRK activity = open(video("1", "Sunrise Over The Hills", "sunrise.mp4"));
        ArrayList<ModelVideo> related = ReflectionHelpers.getField(activity, "list");
        // The related list fills asynchronously; four items arrive for video "1", led by "12".
        waitFor(() -> related.size() == 4);
        assertEquals("12", related.get(0).getVideoID());

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerViewRelated);
        waitFor(() -> recyclerView.getChildCount() > 0);
        // Tapping the first related item shows that video in the same activity, replacing the
        // title, and reloads the related list for it, which then has three items led by "8".
        recyclerView.getChildAt(0).performClick();
        assertEquals("Green Meadow Walk", ((TextView) activity.findViewById(R.id.txtVideoTitleDetails)).getText().toString());
        waitFor(() -> related.size() == 3);
        assertEquals("8", related.get(0).getVideoID());
    }

    @Test
    public void closingTheScreenStopsItsOrientationSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer must exist before launch, or the screen has no sensor to listen to and
        // the counts below prove nothing.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = new Intent(app, SRK_VideoDetailsActivitySRK.class).putExtra("video_id", video("1", "Sunrise Over The Hills", "sunrise.mp4"));
        ActivityController<SRK_VideoDetailsActivitySRK> screen = Robolectric.buildActivity(SRK_VideoDetailsActivitySRK.class, intent).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Destroying the screen must unregister its one listener, taking the count from 1 to 0.
        screen.destroy();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void downloadWritesTheFileMovesTheBarAndItsNotificationOpensTheDetails() {
        SRK_VideoDetailsActivitySRK activity = open(video("1", "Sunrise Over The Hills", "sunrise.mp4"));
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        // The progress layout shows as soon as the tap starts the download.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutProgress).getVisibility());
        waitFor(() -> !Downloader.isDownloadRunning("1"));
        // 1646 is the file size video() gives every catalogue video, so a file of that length
        // means the whole body was written.
        assertEquals(1646, Utility.createFile("1_sunrise.mp4").length());
        assertEquals(100, (int) ReflectionHelpers.getField(activity.findViewById(R.id.progressBarDownloadNumber), "progress"));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
        // The notification is looked up by the video id taken as a number, here 1.
        assertEquals("1", openFromNotification(1).getVideoID());
    }

    @Test
    public void cancelDeletesThePartialFile() throws Exception {
        SRK_VideoDetailsActivitySRK activity = open(video("2", "Calm Ocean Waves", "waves.mp4"));
        activity.findViewById(R.id.imgDownloadVideoDetails).performClick();
        // Cancel comes straight after the start, while the transfer is still running.
        activity.findViewById(R.id.imgCancelDownload).performClick();
        assertFalse(Downloader.isDownloadRunning("2"));
        // The cancel cleans up again after a second, once the request has stopped writing.
        Thread.sleep(500);
        // idleFor runs the main-looper tasks due within two seconds, which covers the one-second
        // cleanup; the real sleep before it gives the request's thread time to stop writing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Utility.createFile("2_waves.mp4").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
    }

    @Test
    public void aDownloadedVideoPlaysFromTheFile() throws IOException {
        File file = downloaded("3_sunrise.mp4");
        SRK_VideoDetailsActivitySRK activity = open(video("3", "Good Morning Wishes", "sunrise.mp4"));
        // Tapping the thumbnail starts playback; with the file already present the player gets its
        // file URI instead of the server URL.
        activity.findViewById(R.id.imageViewThumbDetails).performClick();
        // The details layout's video_view is a FrameLayout whose first child is the platform
        // VideoView, whose shadow records the URI it was given.
        android.widget.VideoView player = (android.widget.VideoView) ((FrameLayout) activity.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(player).getVideoURIString());
    }

    @Test
    public void aStreamedNameWithASpaceKeepsTheSpace() {
        SRK_VideoDetailsActivitySRK activity = open(video("6", "Never Give Up", "my clip.mp4"));
        activity.findViewById(R.id.imageViewThumbDetails).performClick();
        android.widget.VideoView player = (android.widget.VideoView) ((FrameLayout) activity.findViewById(R.id.video_view)).getChildAt(0);
        // The space in the file name reaches the player encoded as %20 rather than dropped or left
        // raw.
        assertEquals(server.baseUrl() + "media/6_my%20clip.mp4", shadowOf(player).getVideoURIString());
    }

    @Test
    public void anInstalledAppGetsTheFile() throws IOException {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // An installed package named com.whatsapp lets the WhatsApp action target it.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        File file = downloaded("4_waves.mp4");
        SRK_VideoDetailsActivitySRK activity = open(video("4", "Miss You Every Day", "waves.mp4"));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        activity.findViewById(R.id.imgWhtasAppAction).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aMissingAppGivesTheToast() {
        SRK_VideoDetailsActivitySRK activity = open(video("4", "Miss You Every Day", "waves.mp4"));
        // No Instagram package is installed, so the tap ends at the toast and starts no download.
        activity.findViewById(R.id.imgInstragramAction).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(Downloader.isDownloadRunning("4"));
    }

    @Test
    public void theServiceDownloadsAndItsNotificationOpensTheDetails() {
        register();
        DownloadIntentService.startAction(app, video("5", "Best Friends Forever", "sunrise.mp4"), 0);
        Robolectric.buildService(DownloadIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification gains its contentIntent only once the download completes, so waiting on
        // it waits for the end.
        waitFor(() -> shadowOf(manager).getNotification(5).contentIntent != null);
        assertEquals(1646, Utility.createFile("5_sunrise.mp4").length());
        assertEquals("5", openFromNotification(5).getVideoID());
    }

    @Test
    public void aRestartWithNoIntentStartsNothing() {
        // A null intent is what onStartCommand receives when the system restarts a service; no
        // notification may follow.
        Robolectric.buildService(DownloadIntentService.class).create().get().onStartCommand(null, 0, 1);
        assertEquals(0, notes.size());
    }

    @Test
    public void aStalledServerFailsTheServiceDownloadAtItsTimeout() throws Exception {
        // The latch is never counted down, so the server sends 1024 bytes and then goes silent.
        startService("6", slowServer(new CountDownLatch(1)));
        // The request runs on a real thread, so real time must pass for its timeout to fire;
        // idling the looper clock would not move it.
        Thread.sleep(20000);
        waitFor(() -> "Failed Download".equals(String.valueOf(notes.getNotification(6).extras.getCharSequence(Notification.EXTRA_TEXT))));
        // A failed download leaves no partial file behind.
        assertFalse(Utility.createFile("6_clip.mp4").exists());
    }

    @Test
    public void aCancelledServiceDownloadPostsNoMoreProgress() throws Exception {
        CountDownLatch more = new CountDownLatch(1);
        DownloadIntentService service = startService("7", slowServer(more)).get();
        // 50 percent means the first 1024 of the 2048 bytes were read and the reader is now
        // blocked.
        waitFor(() -> notes.getNotification(7) != null && notes.getNotification(7).extras.getInt(Notification.EXTRA_PROGRESS) == 50);
        // The task is kept so its end can be awaited after the cancel.
        AsyncTask<?, ?, ?> task = service.getDownloadingTask("7");
        service.cancelTask("7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Releasing the rest lets the blocked read return, so any progress it would still post
        // must not bring the notification back.
        more.countDown();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(notes.getNotification(7));
    }

    @Test
    public void cancelClearsTheNotificationOfAVideoIdThatIsNoNumber() throws Exception {
        CountDownLatch more = new CountDownLatch(1);
        DownloadIntentService service = startService("seven", slowServer(more)).get();
        // With an id that is not a number the notification cannot be looked up by id, so it is
        // found as the only one posted.
        waitFor(() -> notes.size() == 1 && notes.getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS) == 50);
        service.cancelTask("seven");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        more.countDown();
        assertEquals(0, notes.size());
    }

    @Test
    public void destroyingTheServiceForgetsItsDownloads() throws Exception {
        // A latch of zero lets the server send the whole file at once; destroying straight away
        // must still leave no download recorded as running.
        ServiceController<DownloadIntentService> controller = startService("8", slowServer(new CountDownLatch(0)));
        controller.destroy();
        assertFalse(controller.get().isDownloadRunning("8"));
    }
}
