/*
 * Walks the media screens: the top list of folders and files, a folder's own list, and a file's
 * detail screen through download, open, share and delete. It also runs GetMediaRequest directly,
 * changing server answers, to check what reaches MediaDao when a refresh fails in part. It checks
 * that downloading without a connection queues nothing. Lists fill from the Cache on another
 * thread, so openList waits until the adapter holds exactly the expected titles in order.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.activity.MediaItemActivityPhone;
import com.elrino.activity.MediaListActivityPhone;
import com.elrino.cache.dao.MediaDao;
import com.elrino.cache.http.GetMediaRequest;
import com.elrino.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MediaTest extends AppTest {

    /**
     * The file URL that the programme download must hand to DownloadManager.
     */
    private static final String PROGRAMME_URL = "http://data.example/api/files/media/programme.pdf";

    /**
     * Starts the list activity for intent and polls until the adapter holds exactly titles, in
     * order. A list with more or fewer rows keeps waiting until waitFor times out.
     */
    private static ListView openList(Intent intent, final String... titles) {
        MediaListActivityPhone activity = Robolectric.buildActivity(MediaListActivityPhone.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.fragment_media_list_view);
        waitFor(Arrays.toString(titles), () -> {
            if (list.getAdapter().getCount() != titles.length) {
                return false;
            }
            for (int i = 0; i < titles.length; i++) {
                if (!titles[i].equals(((Media) list.getAdapter().getItem(i)).getTitle())) {
                    return false;
                }
            }
            return true;
        });
        return list;
    }

    /**
     * The list's context is its activity, and that activity's next started intent is the one the
     * last row click produced.
     */
    private static Intent nextStarted(ListView list) {
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    /**
     * Goes from the top list through the Forum materials folder to its Programme file and returns
     * the detail screen. Each step needs the list opened before it.
     */
    private static MediaItemActivityPhone openProgrammeFile() {
        ListView top = openList(new Intent(RuntimeEnvironment.getApplication(), MediaListActivityPhone.class),
                "Forum materials", "Press release");
        clickRow(top, 0);
        ListView folder = openList(nextStarted(top), "Programme", "Venue photo");
        clickRow(folder, 0);
        return Robolectric.buildActivity(MediaItemActivityPhone.class, nextStarted(folder)).setup().get();
    }

    private static String buttonText(MediaItemActivityPhone activity) {
        return ((TextView) activity.findViewById(R.id.fragment_media_detailed_download_text)).getText().toString();
    }

    @Test
    public void topLevelListsFoldersAndFilesAndAFolderOpensItsOwnFiles() {
        ListView top = openList(new Intent(RuntimeEnvironment.getApplication(), MediaListActivityPhone.class),
                "Forum materials", "Press release");
        shadowOf(Looper.getMainLooper()).idle();
        // The second row shows the file's title followed by the text RTF.
        assertEquals(Arrays.asList("Press release", "RTF"), texts(top.getChildAt(1)));
        ImageView icon = (ImageView) top.getChildAt(0).findViewById(R.id.media_list_item_image);
        assertEquals(R.drawable.file, shadowOf(icon.getDrawable()).getCreatedFromResId());

        clickRow(top, 0);
        Intent folderIntent = nextStarted(top);
        assertEquals(MediaListActivityPhone.class.getName(), folderIntent.getComponent().getClassName());
        final ListView folder = openList(folderIntent, "Programme", "Venue photo");
        // The folder screen takes its title from the row that opened it.
        assertEquals("Forum materials", ((TextView) ((android.app.Activity) folder.getContext())
                .findViewById(R.id.fragment_title_textView)).getText().toString());
        // The venue photo's thumbnail arrives later, so it is polled with SpeakersTest.showsPhoto.
        waitFor("the venue thumb", () -> SpeakersTest.showsPhoto((ImageView) folder.getChildAt(1)
                .findViewById(R.id.media_list_item_image)));

        clickRow(folder, 0);
        Intent file = nextStarted(folder);
        assertEquals(MediaItemActivityPhone.class.getName(), file.getComponent().getClassName());
        MediaItemActivityPhone item = Robolectric.buildActivity(MediaItemActivityPhone.class, file).setup().get();
        // The file block shows the file name and then its size, 438 B.
        assertEquals(Arrays.asList("programme.pdf", "438 B"), texts(item.findViewById(R.id.fragment_media_detailed_file_layout)));
        assertEquals("Programme", ((TextView) item.findViewById(R.id.fragment_media_detailed_title)).getText().toString());
        // The description is loaded as HTML into the detail WebView.
        assertTrue(ProgrammeTest.loadedHtml(item.findViewById(R.id.fragment_media_detailed_web_view)).contains("<p>The full programme.</p>"));
        ImageView type = (ImageView) item.findViewById(R.id.fragment_media_detailed_image);
        assertEquals(R.drawable.media_file_pdf, shadowOf(type.getDrawable()).getCreatedFromResId());
    }

    /**
     * Titles of all media stored in the cache, in the order MediaDao.loadMedia returns them.
     */
    private static List<String> cachedMediaTitles() {
        List<String> titles = new ArrayList<String>();
        for (Media media : MediaDao.loadMedia()) {
            titles.add(media.getTitle());
        }
        return titles;
    }

    @Test
    public void aRefreshThatGoesWrongInPartKeepsTheRestAndIsFetchedWholeNextTime() {
        List<String> all = Arrays.asList("Forum materials", "Press release", "Programme", "Venue photo");
        // the folder comes without a date: the file after it and the folder's own files still come
        forgetFetchDates();
        new GetMediaRequest(null) {
            @Override
            protected String runRequest(String url) {
                String answer = super.runRequest(url);
                // Answers for a folder's content, whose URLs contain content_id, pass unchanged.
                // In every other answer the quoted date is replaced by an empty string.
                return url.contains("content_id") ? answer : answer.replace("\"2026-05-20\"", "\"\"");
            }
        }.run();
        // All four titles, the top-level ones first, show that nothing was dropped.
        assertEquals(all, cachedMediaTitles());

        // the folder's files don't come: the next refresh asks for them again
        forgetFetchDates();
        new GetMediaRequest(null) {
            @Override
            protected String runRequest(String url) {
                // A null answer for every content_id URL makes each folder's own fetch fail while
                // the top level succeeds.
                return url.contains("content_id") ? null : super.runRequest(url);
            }
        }.run();
        // Only the two top-level entries are stored.
        assertEquals(all.subList(0, 2), cachedMediaTitles());
        // A plain request, with no fetch dates cleared, still fetches the folder's files. This
        // shows the failed fetch left no date behind for them.
        new GetMediaRequest(null).run();
        assertEquals(all, cachedMediaTitles());
    }

    @Test
    public void aFileGoesFromDownloadToOpenToShareToDelete() {
        MediaItemActivityPhone activity = openProgrammeFile();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager device = shadowOf(downloads);
        // A file not yet downloaded offers Download.
        assertEquals("Download", buttonText(activity));
        // The device already holds a download: this stand-in numbers from 0, a real device from 1.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://data.example/api/files/media/venue.jpg")));

        // The click queues the second request. The one enqueued above took id 0, so the
        // programme's request has id 1.
        activity.findViewById(R.id.fragment_media_detailed_download_btn).performClick();
        assertEquals(2, device.getRequestCount());
        long id = 1;
        DownloadManager.Request request = device.getRequest(id);
        assertEquals(PROGRAMME_URL, shadowOf(request).getUri().toString());
        // The progress bar is shown while the download runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_media_detailed_download_progress_bar).getVisibility());

        // the device finishes the download into a file and says so
        File downloaded = new File(activity.getCacheDir(), "programme.pdf");
        request.setDestinationUri(Uri.fromFile(downloaded));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Maps the pdf extension and registers a viewer for exactly the ACTION_VIEW intent the app
        // is expected to send, so the open step has an activity to resolve.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(downloaded), "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        // The broadcast names id 1, the programme's request, not the other download.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // On completion the button reads Open, and the finished file is opened at once, as the
        // started intent's data shows.
        assertEquals("Open", buttonText(activity));
        assertEquals(Uri.fromFile(downloaded), shadowOf(activity).getNextStartedActivity().getData());

        // A second click on the same button now opens the file with the pdf type instead of
        // queueing another download.
        activity.findViewById(R.id.fragment_media_detailed_download_btn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());

        // Share is shown once the file exists. It starts a chooser that wraps an ACTION_SEND
        // carrying the file's Uri.
        View share = activity.findViewById(R.id.fragment_title_media_share_btn);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(downloaded), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A long press on the file block brings up the delete button.
        activity.findViewById(R.id.fragment_media_detailed_file_layout).performLongClick();
        View delete = activity.findViewById(R.id.fragment_title_media_delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting removes request 1 from DownloadManager, and the button reads Download again.
        assertNull(device.getRequest(id));
        assertEquals("Download", buttonText(activity));
    }

    @Test
    public void withoutAConnectionDownloadSaysSoAndQueuesNothing() {
        MediaItemActivityPhone activity = openProgrammeFile();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            // Both Wi-Fi and mobile are set DISCONNECTED, so neither network type reports a
            // connection.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        activity.findViewById(R.id.fragment_media_detailed_download_btn).performClick();
        // The button answers with a toast, leaves DownloadManager with no requests and keeps its
        // Download label.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals("Download", buttonText(activity));
    }
}
