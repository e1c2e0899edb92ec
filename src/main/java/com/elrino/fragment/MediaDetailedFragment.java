/*
 * Shows one Media item's title, HTML body and attached file, and drives that file through the
 * system DownloadManager to download, open, share or delete it. The download state is not stored
 * here: it is worked out again each time by querying DownloadManager for rows whose source URI
 * equals the item's file URL, and setDownloadButtonStatus maps one of three states onto the
 * buttons. Downloads started here are kept in downloadMap by enqueue id, so the receiver
 * registered in onCreate can react when they finish. On phones the delete and share actions are
 * shown by the title fragment found in the same FragmentManager; on tablets (host is
 * MainActivityTablet) they are this fragment's own buttons.
 */
package com.elrino.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Network;
import com.elrino.fragment.title.MediaTitleFragmentPhone;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.Media;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailedFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	public static final String TAG = MediaDetailedFragment.class.getSimpleName();
	/**
	 * The arguments bundle and the saved-state bundle are separate, so sharing one key string
	 * between them does not clash.
	 */
	private static final String ARG_MEDIA_ITEM = "mediaItem";
	private static final String STATE_MEDIA_ITEM = "mediaItem";
	
	/**
	 * The three states accepted by setDownloadButtonStatus; any other value leaves every view
	 * unchanged.
	 */
	private static final int DOWNLOAD_STATUS_NOT_RUNNING = 0;
	private static final int DOWNLOAD_STATUS_RUNNING = 1;
	private static final int DOWNLOAD_STATUS_COMPLETE = 2;
	
	private Media mediaItem;
	
	private TextView title;
	private WebView content;
	
	private TextView fileTitle;
	private TextView fileLength;
	private ImageView fileIcon;
	private TextView downloadButtonText;
	private View downloadButton;
	private View deleteButton;
	private View shareButton;
	private ProgressBar progressBar;
	private DownloadReceiver downloadReceiver;
	/**
	 * Maps each enqueue id to the item that was shown when its download began. The receiver only
	 * acts on ids found here, so downloads started by anything else are ignored. An entry is
	 * removed once its completion broadcast is handled.
	 */
	private final Map<Long, Media> downloadMap = new HashMap<Long, Media>();
	
	public static MediaDetailedFragment newInstance(Media mediaItem) {
		MediaDetailedFragment fragment = new MediaDetailedFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_MEDIA_ITEM, mediaItem);
		fragment.setArguments(args);
		return fragment;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mediaItem = (Media)getArguments().getSerializable(ARG_MEDIA_ITEM);
		}
		downloadReceiver = new DownloadReceiver();
		// Registered here and unregistered in onDestroy, so completion broadcasts are received for
		// the fragment's whole lifetime, not just while its view exists.
		getActivity().registerReceiver(downloadReceiver,
	            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(downloadReceiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_detailed, container, false);

		title = (TextView) view.findViewById(R.id.fragment_media_detailed_title);
		content = (WebView) view.findViewById(R.id.fragment_media_detailed_web_view);
		
		fileTitle = (TextView) view.findViewById(R.id.fragment_media_detailed_file_title);
		fileLength = (TextView) view.findViewById(R.id.fragment_media_detailed_file_length);
		fileIcon = (ImageView) view.findViewById(R.id.fragment_media_detailed_image);
		progressBar = (ProgressBar) view.findViewById(R.id.fragment_media_detailed_download_progress_bar);
		downloadButtonText = (TextView) view.findViewById(R.id.fragment_media_detailed_download_text);
		deleteButton = view.findViewById(R.id.fragment_media_detailed_delete_btn);
		downloadButton = view.findViewById(R.id.fragment_media_detailed_download_btn);
		shareButton = view.findViewById(R.id.fragment_media_detailed_send_btn);
		
		downloadButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		// Phone layout only: the file row becomes pressable, and a long press can reveal the
		// delete action in the title fragment.
		if (!isTablet()) {
			view.findViewById(R.id.fragment_media_detailed_file_layout).setBackgroundResource(R.drawable.news_list_item_selector);
			view.findViewById(R.id.fragment_media_detailed_file_layout).setOnLongClickListener(this);
		}
		
		content.setBackgroundColor(getResources().getColor(R.color.media_content_background_color));
		
		// A saved item takes precedence over the constructor argument, so an item set later
		// through setMedia survives recreation.
		if (savedInstanceState != null) {
			mediaItem = (Media) savedInstanceState.getSerializable(STATE_MEDIA_ITEM);
		}
		
		// The views are bound at this point, so setMedia fills them and does not only store the
		// item.
		if (mediaItem != null) {
			setMedia(mediaItem);
		}
		
		// On phones the title fragment must already be attached in the same FragmentManager; its
		// delete and share buttons call the same handlers as the tablet buttons.
		if (!isTablet()) {
			deleteButton.setVisibility(View.GONE);
			getTitleFragment().setDeleteButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onDeleteButtonClicked();
				}
			});
			getTitleFragment().setOnShareButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShareButtonClicked();
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Returns null if no fragment with that id is attached.
	 */
	private MediaTitleFragmentPhone getTitleFragment() {
		return (MediaTitleFragmentPhone) getFragmentManager().findFragmentById(R.id.activity_media_item_title_fragment);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.fragment_media_detailed_download_btn:
			onDownloadButtonClicked();
			break;
		case R.id.fragment_media_detailed_delete_btn:
			onDeleteButtonClicked();
			break;
		case R.id.fragment_media_detailed_send_btn:
			onShareButtonClicked();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = false;
		switch(view.getId()) {
		case R.id.fragment_media_detailed_file_layout:
			// Reveals delete only when a successful download exists for this URL. The long press
			// is consumed either way, so no click follows it.
			if (getDownloadedFileUri(mediaItem.getFileUrl()) != null) {
				getTitleFragment().showDeleteButton();
			}
			consumed = true;
			break;
		default:
			break;
		}
		return consumed;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_MEDIA_ITEM, mediaItem);
	}
	
	/**
	 * Before onCreateView the title view is null, so this only stores the item and onCreateView
	 * applies it later. The running check comes first, so a download in progress shows the
	 * progress bar even if an earlier copy has already finished.
	 */
	public void setMedia(Media mediaItem) {
		this.mediaItem = mediaItem;
		if (mediaItem != null && title != null) {
			title.setText(mediaItem.getTitle());
			String html = HtmlWrapper.wrapAndUnescapeHtmlContent(mediaItem.getContent());
			content.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
			String fileName = mediaItem.getFileUrl().substring(mediaItem.getFileUrl().lastIndexOf("/")+1);
			fileTitle.setText(fileName);
			fileLength.setText(mediaItem.getLength());
			fileIcon.setImageResource(mediaItem.getIconResource());
			String fileUrl = mediaItem.getFileUrl();
			
			if (isFileDownloadingNow(fileUrl)) {
				setDownloadButtonStatus(DOWNLOAD_STATUS_RUNNING);
			}
			else if (getDownloadedFileUri(fileUrl) != null) {
				setDownloadButtonStatus(DOWNLOAD_STATUS_COMPLETE);
			}
			else {
				setDownloadButtonStatus(DOWNLOAD_STATUS_NOT_RUNNING);
			}
		}
	}
	
	private boolean isTablet() {
		return getActivity() instanceof MainActivityTablet;
	}

	/**
	 * Tablets show delete and share inside this fragment only when the download is complete.
	 * Phones hide them here and toggle the title fragment's share button instead. The title's
	 * delete button is hidden in every state; only a long press on the file row reveals it.
	 */
	private void setDownloadButtonStatus(int status) {
		switch (status) {
		case DOWNLOAD_STATUS_NOT_RUNNING:
			downloadButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			downloadButton.setBackgroundResource(R.drawable.button_download);
			downloadButtonText.setVisibility(View.VISIBLE);
			downloadButtonText.setText(getString(R.string.media_download_text));
			deleteButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);

			if (!isTablet() && getTitleFragment() != null) {
				getTitleFragment().hideShareButton();
				getTitleFragment().hideDeleteButton();
			}
			break;
		case DOWNLOAD_STATUS_RUNNING:
			downloadButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setBackgroundResource(R.drawable.button_download);
			downloadButtonText.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			
			if (!isTablet() && getTitleFragment() != null) {
				getTitleFragment().hideShareButton();
				getTitleFragment().hideDeleteButton();
			}
			break;
		case DOWNLOAD_STATUS_COMPLETE:
			downloadButton.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			downloadButton.setBackgroundResource(R.drawable.button_open);
			downloadButtonText.setVisibility(View.VISIBLE);
			downloadButtonText.setText(getString(R.string.media_open_text));
			if (isTablet()) {
				deleteButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
			
			if (!isTablet() && getTitleFragment() != null) {
				getTitleFragment().showShareButton();
				getTitleFragment().hideDeleteButton();
			}
			break;
		default:
			break;
		}
	} 
	
	/**
	 * Removes the first successful download whose source URI matches the file URL.
	 * DownloadManager.remove also deletes the downloaded file. If several successful rows share
	 * the URL, only the first is removed. The buttons return to the not-running state whether or
	 * not a row was found.
	 */
	private void onDeleteButtonClicked() {
		String fileUrl = mediaItem.getFileUrl();
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(q);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int indexUri = 0;
                int indexId = 0;

                try {
                     indexUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
                     indexId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
                } catch (IllegalArgumentException iae) {
                    Log.d(TAG, "Failed to resolve column index: " + iae.getMessage());
                    cursor.close();
                    return;
                }

                // Download ids are positive, so 0 means no row matched.
                long id = 0;
                while (cursor.moveToNext()) {
                    String uri = cursor.getString(indexUri);
                    if (uri != null && uri.equals(fileUrl)) {
                    	id = cursor.getLong(indexId);
                    	break;
                    }
                }
                if (id > 0) {
                	downloadManager.remove(id); 
                }
            }
            cursor.close();	
        }
		setDownloadButtonStatus(DOWNLOAD_STATUS_NOT_RUNNING);
	}
	
    /**
     * Stops early when Network.checkAndShowToast returns false or the item has no file URL.
     * Otherwise it shares the local copy, or shows a toast if no successful download exists yet.
     */
    private void onShareButtonClicked() {
    	if (!Network.checkAndShowToast(getActivity())) {
    		return;
    	}
    	if (TextUtils.isEmpty(mediaItem.getFileUrl())) {
    		return;
    	}
		String fileUrl = mediaItem.getFileUrl();
		Uri fileUri = getDownloadedFileUri(fileUrl);
		if(fileUri == null)
			Toast.makeText(getActivity(),"Сначала скачайте" , Toast.LENGTH_SHORT).show();
		else
			sendEmail(fileUri);
    }
	
	/**
	 * Uses the same early exits as sharing. A finished download is opened; otherwise a new
	 * download is enqueued and the button switches to its running state until the receiver sees it
	 * complete.
	 */
	private void onDownloadButtonClicked() {
		if (!Network.checkAndShowToast(getActivity())) {
    		return;
    	}
    	if (TextUtils.isEmpty(mediaItem.getFileUrl())) {
    		return;
    	}
		String fileUrl = mediaItem.getFileUrl();
		Uri fileUri = getDownloadedFileUri(fileUrl);
		if (fileUri == null) {
			startDownloading();
			setDownloadButtonStatus(DOWNLOAD_STATUS_RUNNING);
		}
		else {
			openFile(fileUri);
		}
	}
	
	/**
	 * Only rows with STATUS_RUNNING are checked, so pending or paused downloads of the same URL do
	 * not count as downloading. The match is exact string equality with the row's source URI.
	 */
	private boolean isFileDownloadingNow(String uri) {
		boolean coincidence = false;
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterByStatus(DownloadManager.STATUS_RUNNING);       
		Cursor cursor = downloadManager.query(q);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int indexUri = 0;

				try {
					indexUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
				} catch (IllegalArgumentException iae) {
					Log.d(TAG, "Failed to resolve column index: " + iae.getMessage());
					cursor.close();
					return coincidence;
				}

				while (cursor.moveToNext()) {
					String downloadUri = cursor.getString(indexUri);
					if (downloadUri != null && downloadUri.equals(uri)) {
						coincidence = true;
						break;
					}
				}
			}
			cursor.close();	
		}
		return coincidence;
	}
	
	/**
	 * The MIME type comes from the text after the last dot in the path, e.g.
	 * "/storage/Download/b.pdf" gives "pdf" and then "application/pdf". A path without a dot does
	 * nothing. Checking queryIntentActivities first means a toast is shown, instead of
	 * startActivity failing, when no app can handle the type.
	 */
	private void openFile(Uri fileUri) {
		if (fileUri == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		int index = fileUri.getPath().lastIndexOf(".");
		if (index >= 0) {
			String extension = fileUri.getPath().substring(index+1);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			intent.setDataAndType(fileUri, mimeType);
			PackageManager manager = getActivity().getPackageManager();
			List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
			if (list.size() > 0) {
				startActivity(intent);
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.media_no_apps_to_open) , Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The request sets no destination, so DownloadManager chooses where the file is stored. The id
	 * is recorded so the receiver can match the broadcast later.
	 */
	private void startDownloading() {
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(mediaItem.getFileUrl());
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		long id = downloadManager.enqueue(request);
		downloadMap.put(id, mediaItem);
	}
	
	/**
	 * Looks up one download by id and returns its converted local URI only when the status is
	 * STATUS_SUCCESSFUL. A failed download gives null, and openFile then does nothing.
	 */
	private Uri getDownloadedFileUri(long id) {
		Uri uri = null;
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterById(id);
        Cursor cursor = downloadManager.query(q);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int indexUri = 0;
                int indexStatus = 0;

                try {
                     indexUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                     indexStatus = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                } catch (IllegalArgumentException iae) {
                    Log.d(TAG, "Failed to resolve column index: " + iae.getMessage());
                    cursor.close();
                    return uri;
                }

                cursor.moveToFirst();
                String localUri = cursor.getString(indexUri);
                int status = cursor.getInt(indexStatus);
                
                if (localUri != null && status == DownloadManager.STATUS_SUCCESSFUL) {
                	uri = Uri.parse(localUri);
                	uri = convertUri(uri, getActivity().getContentResolver());
                }
            }
            cursor.close();	
        }
		return uri;
	}
	
	/**
	 * Searches successful downloads for the first row whose source URI equals fileUrl, then
	 * converts its local URI. Returns null if there is no match or the conversion fails.
	 */
	private Uri getDownloadedFileUri(String fileUrl) {
		Uri uri = null;
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(q);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int indexUri = 0;
                int indexLocalUri = 0;

                try {
                     indexUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
                     indexLocalUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                } catch (IllegalArgumentException iae) {
                    Log.d(TAG, "Failed to resolve column index: " + iae.getMessage());
                    cursor.close();
                    return uri;
                }

                String localUri = null;
                while (cursor.moveToNext()) {
                    String fileUri = cursor.getString(indexUri);
                    if (fileUri != null && fileUri.equals(fileUrl)) {
                    	localUri = cursor.getString(indexLocalUri);
                    	break;
                    }
                }
                if (localUri != null) {
                    uri = Uri.parse(localUri);
                	uri = convertUri(uri, getActivity().getContentResolver());
                }
            }
            cursor.close();	
        }
		return uri;
	}
    
	private static Uri convertUri(Uri uri, ContentResolver contentResolver) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri;
		}
		else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
	        try {
				Cursor cursor = contentResolver.query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String path = cursor.getString(0);
					cursor.close();
					if (!TextUtils.isEmpty(path)) {
						uri = Uri.fromFile(new File(path));
					}
					else {
						uri = null;
					}
				}
				else {
					if (cursor != null) {
						cursor.close();
					}
					uri = null;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				uri = null;
			}
		}
		else {
			uri = null;
		}
		return uri;
	}
	
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default and the positive check skip broadcasts that carry no download id.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id > 0 && downloadMap.containsKey(id)) {
				Uri fileUri = getDownloadedFileUri(id);
				// The buttons are updated only if the fragment still shows the item that started
				// this download, compared with Media.equals. The file is opened in either case.
				if (downloadMap.get(id).equals(mediaItem)) {
					setDownloadButtonStatus(DOWNLOAD_STATUS_COMPLETE);
					downloadButton.setEnabled(true);
				}
				openFile(fileUri);
				downloadMap.remove(id);
			}
		}
	}
	/**
	 * Shares the file through a chooser as ACTION_SEND, with the file in EXTRA_STREAM and the MIME
	 * type taken from the path's extension. A path without a dot does nothing.
	 */
	private void sendEmail(Uri fileUri) {
		if (fileUri == null) {
			return;
		}
		int index = fileUri.getPath().lastIndexOf(".");
		if (index >= 0) {
			String extension = fileUri.getPath().substring(index+1);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			
	        Intent mailClient = new Intent(Intent.ACTION_SEND);
	        mailClient.setType(mimeType);
	        mailClient.putExtra(Intent.EXTRA_STREAM, fileUri);
	        startActivity(Intent.createChooser(mailClient, "Send mail..."));
		}
	}

}
