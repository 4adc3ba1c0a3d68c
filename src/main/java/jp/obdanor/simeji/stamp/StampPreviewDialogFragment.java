/*
 * Shows a dialog that previews stamp images in a cover-flow carousel. It offers share buttons or,
 * for a stamp that still has to be downloaded, a download button. The caller passes an adapter and
 * start position through setAdapterAndPosition, and optionally the stamp JSON through
 * setStampNotExist; onViewCreated then binds them to the carousel and its indicator. Selecting an
 * item sets path, the file name that the share actions resolve inside the stamp directory. The
 * shared StampDataManager is obtained on attach and released on detach. Between onResume and
 * onPause the dialog listens for download events and handles only those whose id matches the
 * stamp's "id" field.
 */
package jp.obdanor.simeji.stamp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.gif.GifCommit;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.widget.AbstractStampDialogAdapter;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;
import jp.obdanor.simeji.widget.DownloadButtonController;
import jp.obdanor.simeji.widget.FancyCoverFlow;
import jp.obdanor.simeji.widget.FancyCoverFlowIndicator;

import org.json.JSONObject;

public class StampPreviewDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, StampDataManager.StampDownloadListener {
  /**
   * Package names used both to test whether each app is installed and to target its share intent.
   */
  private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
  private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
  private AbstractStampDialogAdapter mAdapter;
  private FancyCoverFlowIndicator mIndicator;
  private DownloadButtonController mDownloadController;
  private StampDataManager mManager;
  private FancyCoverFlow mCoverFlow;
  /**
   * Non-null only while the shown stamp still needs downloading; it switches the buttons to
   * download mode and is cleared when the download succeeds.
   */
  private JSONObject mStamp;
  private View mContentView;
  /**
   * File name of the selected carousel item, relative to the stamp directory; when it is null or
   * empty, onClick returns at once.
   */
  private String path;
  private int mPosition;
  private boolean isLineExist;
  private boolean isTwitterExist;
  
  public StampPreviewDialogFragment() {
    setStyle(STYLE_NORMAL, R.style.material_dialog);
    // The installed apps are checked once, when the fragment is constructed, not each time the
    // view is created.
    isLineExist = Util.isPackageInstalled(App.instance,LINE_PACKAGE_NAME);
    isTwitterExist = Util.isPackageInstalled(App.instance, TWITTER_PACKAGE_NAME);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_stamp_preview, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mContentView = view;
    Button line = (Button) mContentView.findViewById(R.id.dialog_stamp_share_line);
    line.setOnClickListener(this);
    Button twitter = (Button) mContentView.findViewById(R.id.dialog_stamp_share_twitter);
    twitter.setOnClickListener(this);
    Button share = (Button) mContentView.findViewById(R.id.dialog_stamp_share);
    share.setOnClickListener(this);
    // Needs mContentView, which is set above, because it looks the buttons up from it.
    resetButtonState();
    Button download = (Button) mContentView.findViewById(R.id.dialog_stamp_download);
    mDownloadController = new DownloadButtonController(download);
    download.setOnClickListener(this);
    mCoverFlow = (FancyCoverFlow) view.findViewById(R.id.dialog_stamp_cover_flow);
    mCoverFlow.setOnItemSelectedListener(this);
    mIndicator = (FancyCoverFlowIndicator) view.findViewById(R.id.dialog_stamp_cover_flow_indicator);
    // The adapter comes only from setAdapterAndPosition; without it the carousel and indicator
    // stay unset.
    if(mAdapter != null) {
      mCoverFlow.setAdapter(mAdapter);
    mCoverFlow.setSelection(mPosition);
    mIndicator.setCount(mAdapter.getCount());
    mIndicator.setSelection(mPosition);
     // Selects mPosition again every 200 ms until the carousel reports it as selected, and stops
     // once the two match.
     mCoverFlow.post(new Runnable() {
          @Override
          public void run() {
            if (mCoverFlow.getSelectedItemPosition() != mPosition) {
              mCoverFlow.setSelection(mPosition);
              mCoverFlow.postDelayed(this, 200);
            }
          }
        });
    }
  }
  
  /**
   * Each app-specific share button shows only when its app is installed, and the generic share
   * button only when neither app is. A set mStamp overrides this by hiding all three share buttons
   * and showing download. For example, with only the LINE_PACKAGE_NAME app installed and mStamp
   * null, only the line button is visible.
   */
  private void resetButtonState() {
    Button line = (Button) mContentView.findViewById(R.id.dialog_stamp_share_line);
    Button twitter = (Button) mContentView.findViewById(R.id.dialog_stamp_share_twitter);
    Button share = (Button) mContentView.findViewById(R.id.dialog_stamp_share);
    Button download = (Button) mContentView.findViewById(R.id.dialog_stamp_download);
    if(!isLineExist) {
      line.setVisibility(View.GONE);
    } else {
      line.setVisibility(View.VISIBLE);
    }
    if(!isTwitterExist) {
      twitter.setVisibility(View.GONE);
    } else {
      twitter.setVisibility(View.VISIBLE);
    }
    if(!isLineExist && !isTwitterExist) {
      share.setVisibility(View.VISIBLE);
    } else {
      share.setVisibility(View.GONE);
    }
        if(mStamp != null) {
          line.setVisibility(View.GONE);
          twitter.setVisibility(View.GONE);
          share.setVisibility(View.GONE);
          download.setVisibility(View.VISIBLE);
        } else {
          download.setVisibility(View.GONE);
        }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Matched by release in onDetach.
    if (mManager == null) {
      mManager = StampDataManager.getInstance(activity);
    }
  }

  @Override
  public void onDetach() {
    if (mManager != null) {
      StampDataManager.release();
      mManager = null;
    }
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    mManager.registerStampDownloadListener(this);
    // Shows progress at once if a download for this stamp began before the dialog resumed.
    if(mManager.isStampDownloading(mStamp)) {
      mDownloadController.onStartDownload();
    }
  }

  @Override
  public void onPause() {
    mManager.unregisterStampDownloadListener(this);
    super.onPause();
  }

  public void setAdapterAndPosition(AbstractStampDialogAdapter adapter, int position) {
    this.mAdapter = adapter;
    this.mPosition = position;
    // A new adapter starts in share mode; setStampNotExist has to be called after this to switch
    // to download mode.
    mStamp = null;
  }

  @Override
  public void onClick(View v) {
    Activity activity = getActivity();
    // Both share and download return here when no item is selected.
    if (activity == null || TextUtils.isEmpty(path)) { return; }
    switch (v.getId()) {
    case R.id.dialog_stamp_share_line:
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");
      // The full path is the stamp directory plus the selected file name. It is passed through
      // covertPngToJpg, and the returned path is shared as a file Uri.
      String p = GifCommit.covertPngToJpg(ExternalStrageUtil.createStampDir().getAbsolutePath() + File.separator + path);
      Uri uri = Uri.fromFile(new File(p));
      intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage(LINE_PACKAGE_NAME);
      // Starts only if an activity in the target package accepts the send; the dialog closes in
      // either case.
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
      }
      dismiss();
      break;
    case R.id.dialog_stamp_share_twitter:
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");
      p = GifCommit.covertPngToJpg(ExternalStrageUtil.createStampDir().getAbsolutePath() + File.separator + path);
      uri = Uri.fromFile(new File(p));
      intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage(TWITTER_PACKAGE_NAME);
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
      }
      dismiss();
      break;
    case R.id.dialog_stamp_share:
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");
      p = GifCommit.covertPngToJpg(ExternalStrageUtil.createStampDir().getAbsolutePath() + File.separator + path);
      uri = Uri.fromFile(new File(p));
      intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // No target package is fixed here, so a chooser lets the user pick any app that accepts an
      // image.
      intent = Intent.createChooser(intent, "Select app");
      activity.startActivity(intent);
      dismiss();
      break;
    case R.id.dialog_stamp_download:
      if(mStamp != null) {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_DIALOG_DOWNLOAD);
        // Progress comes back through the StampDownloadListener callbacks below, matched by id.
        mManager.downloadOnlineStamp(mStamp);
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Keeps path and the indicator dot in step with the carousel selection.
    path = mAdapter.getItem(position);
    mIndicator.setSelection(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    path = null;
  }

  /**
   * Takes effect on the buttons when onViewCreated calls resetButtonState.
   */
  public void setStampNotExist(JSONObject stamp) {
    mStamp = stamp;
  }

  @Override
  public void onDownloadUpdate(int id, int percent) {
    // Events carry only an id and are compared with the stamp's "id" field, read as -1 when
    // missing. Events for other stamps, or any that arrive before the view exists, are ignored.
    if(mStamp != null && mDownloadController != null && mStamp.optInt("id", -1) == id) {
    mDownloadController.setDownloadPercent(percent);
    }
  }

  @Override
  public void onDownloadFailed(int id) {
    if(mStamp != null && mDownloadController != null && mStamp.optInt("id", -1) == id) {
      mDownloadController.onDownloadFailed();
    }
  }

  @Override
  public void onDownloadSuccess(int id) {
    // Once downloaded, the stamp needs no fetching, so clearing mStamp returns the buttons to
    // share mode.
    if(mStamp != null && mDownloadController != null && mStamp.optInt("id", -1) == id) {
      mDownloadController.onDownloadSuccess();
      mStamp = null;
      resetButtonState();
    }
  }

  @Override
  public void onDownloadStart(int id) {
    if(mStamp != null && mDownloadController != null && mStamp.optInt("id", -1) == id) {
      mDownloadController.onStartDownload();
    }
  }
}
