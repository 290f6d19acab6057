/*
 * Runs the main screen where a finger stroke over a music staff becomes a melody that can be
 * played, looped, opened, saved and exported. Strokes from DrawingView and results from the
 * settings, instrument and rhythm screens set bits in dirtyFlags. Pressing play either sends
 * MSG_PREPARE_PLAY at once or, when any bit is set, runs ExportMidiTask on a worker thread.
 * MessageHandler runs on the main thread and drives the MediaPlayer from the private file
 * mltemp.mid, the progress bar and the result dialogs. updateButtons keeps the three toolbar
 * buttons, buttonState and playMode in step through each state change.
 */
package com.midador.melodyline;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdsBaseActivity;
import app.ads.BannerAdActivity;
import app.ads.BillingManager;
import app.ads.ExportMidiTask;
import app.ads.FinishClickListener;
import app.ads.LoadMelodyTask;
import app.ads.MenuItemListener;
import app.ads.MenuListener;
import app.ads.SetupListener;
import app.db.DrawingView;
import app.db.DurationPattern;
import app.db.Melody;
import app.db.NotePoint;
import app.db.PatternDatabase;
import app.db.Settings;
import app.db.StaffView;
import app.util.DialogHelper;

import com.midador.cls.melodyline.MLProgress;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The melody is created via drawing a line with a finger over a staff.
 */
public class MelodyLineActivity extends BannerAdActivity
implements app.db.DrawingView.StrokeListener, BillingManager.PurchaseListener {

	public static final int DEFAULT_STATE = 0;

	/**
	 * Replaced by showProgress only when no dialog is showing, and closed by dismissProgress; null
	 * until the first showProgress call.
	 */
	public ProgressDialog progressDialog;

	public PatternDatabase patternDb;
	/**
	 * Rhythm pattern in use; it is replaced when the rhythm screen returns a different pattern or
	 * a rebuild message arrives.
	 */
	public DurationPattern currentPattern;
	/**
	 * lineView, canvasView and model stay null until the runnable posted in onCreate runs after
	 * the first layout pass. Code that touches them assumes that has happened.
	 */
	public StaffView lineView;
	public DrawingView canvasView;
	public Settings settings;

	public Melody model;

	/**
	 * One player is reused for every playback: it is reset and reloaded each time and released in
	 * onDestroy.
	 */
	public MediaPlayer mediaPlayer;

	public MLProgress progressView;

	// Play mode: 0=random 1=circular 2=replay
	public int playMode;

	// Export target: 1 shows the saved location, otherwise the exported file is shared
	public int saveTarget = 0;

	// Button state: 0=disabled 2=drawn 3=stopped
	public int buttonState;

	/**
	 * Wall-clock time in ms when the player started; MSG_UPDATE_PLAY_PROGRESS subtracts it to get
	 * the elapsed time.
	 */
	public long playStartTime;

	public RelativeLayout rootLayout;

	/**
	 * True from the play tap until stopPlayback. While true, the completion listener restarts
	 * playback, so looping depends on this flag.
	 */
	public boolean playing;

	// The row id of melody pattern currently used
	public long currentRowId;

	/**
	 * Values last applied through applySettings. Each is compared with the incoming value to
	 * decide which dirty bit to raise; volume starts at 127.
	 */
	public int clef;
	public int key;
	public int bpm;
	public int instrument;
	public int volume;

	/**
	 * Popup menu data, built on the first menu tap and reused after that.
	 */
	public int[] menuIcons;
	public String[] menuTitles;
	public int[] menuIds;

	/**
	 * File popup data, built on the first file tap after permission is granted.
	 */
	public int[] fileIcons;
	public String[] fileTitles;
	public int[] fileMenuIds;

	// Play mode to return to after replay mode
	public int previousPlayMode;

	/**
	 * Bits of dirtyFlags. FLAG_PLAY differs from the rest: it is the only bit left after a melody
	 * loads, and any later change clears it. The other bits are raised when the matching input
	 * changes.
	 */
	public static final int FLAG_EXPORT_MIDI = 0x01;
	public static final int FLAG_MODEL = 0x02;
	public static final int FLAG_APPEARANCE = 0x04;
	public static final int FLAG_BPM = 0x08;
	private static final int FLAG_INSTR = 0x10;
	public static final int FLAG_PLAY = 0x20;
	public static final int FLAG_CLEF = 0x40;
	private static final int FLAG_VOLUME = 0x80;

	/**
	 * Non-zero makes play go through ExportMidiTask first; zero plays mltemp.mid as it is.
	 * Example: a fresh stroke raises 0x01 and 0x02, giving 0x03.
	 */
	public int dirtyFlags = 0;

	/**
	 * States passed to updateButtons; any other value makes it return without changes.
	 */
	private static final int STATE_UNCHECKED = 0;
	private static final int STATE_REPLAYING = 1;
	private static final int STATE_STOPPED = 2;
	private static final int STATE_DRAWN = 3;
	private static final int STATE_CLEARED = 4;
	private static final int STATE_LOADED = 5;
	private static final int STATE_CHECKED = 6;

	/**
	 * Request codes checked in onActivityResult. The first three, plus REQ_INSTR, may be held
	 * behind an interstitial by startActivityWithAd.
	 */
	public static final int REQ_SETTINGS = 1;
	public static final int REQ_PATTERN = 2;
	public static final int REQ_OPEN = 3;
	private static final int REQ_INSTR = 9;
	public static final int REQ_INFO = 10;

	/**
	 * Request code for the storage permission prompt raised by the file button.
	 */
	private static final int REQ_WRITE_STORAGE = 1000;

	/**
	 * Values of msg.what dispatched in MessageHandler; any other value falls through the switch
	 * and is ignored.
	 */
	public static final int MSG_PREPARE_PLAY = 1;
	private static final int MSG_START_PLAY = 2;
	private static final int MSG_UPDATE_PLAY_PROGRESS = 3;
	public static final int MSG_MELODY_LOADED = 4;
	public static final int MSG_SAVED = 5;
	private static final int MSG_OPEN_MELODY = 6;
	public static final int MSG_OPEN_FAIL = 8;
	public static final int MSG_SAVE_FAIL = 9;
	public static final int MSG_EXPORT_MIDI = 11;
	private static final int MSG_REBUILD_PATTERN_SUCC = 17;
	private static final int MSG_REBUILD_PATTERN_FAIL = 18;

	/**
	 * Main-thread handler shared by the activity and its worker threads. It keeps only a weak
	 * reference, so a pending delayed message does not hold a finished activity. It drops messages
	 * once the activity is gone or finishing.
	 */
	public static class MessageHandler extends Handler {

		public WeakReference<MelodyLineActivity> activityRef;

		public MessageHandler(MelodyLineActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MelodyLineActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			switch (msg.what) {
			// Sizes the bar to the melody length in model.offset, then waits 250 ms before loading
			// the file. If playback was stopped in the meantime, it only clears the spinner.
			case MSG_PREPARE_PLAY:
				if (activity.playing) {
					activity.progressView.setVisibility(View.VISIBLE);
					activity.progressView.setTotal(activity.model.offset);
					activity.progressView.progress = 0.0f;
					activity.progressView.invalidate();
					activity.handler.sendEmptyMessageDelayed(MSG_START_PLAY, 250);
				} else {
					activity.dismissProgress();
				}
				break;
			case MSG_START_PLAY:
				activity.dismissProgress();
				try {
					// The stream is closed right after setDataSource, which has taken the
					// descriptor by then. Progress polling starts 100 ms after start. Any failure
					// stops playback, so the buttons fall back to the stopped state.
					FileInputStream inStream = activity.openFileInput("mltemp.mid");
					activity.mediaPlayer.reset();
					activity.mediaPlayer.setDataSource(inStream.getFD());
					inStream.close();
					activity.mediaPlayer.prepare();
					activity.mediaPlayer.start();
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 100);
					activity.playStartTime = System.currentTimeMillis();
				} catch (Exception e) {
					Log.e("MelodyPaintActivity", e.toString());
					Toast.makeText(activity.getApplicationContext(), "Error : Can not play", Toast.LENGTH_SHORT).show();
					activity.stopPlayback();
				}
				break;
			case MSG_UPDATE_PLAY_PROGRESS:
				// Polls every 100 ms while playing and stops rescheduling itself once playing is
				// false. Elapsed times under 100 ms are not shown; for example, 350 ms after start
				// the bar gets 350.
				if (activity.playing) {
					long progress = System.currentTimeMillis() - activity.playStartTime;
					if (progress >= 100) {
						activity.progressView.setProgress(progress);
					}
					sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 100);
				}
				break;
			case MSG_MELODY_LOADED:
				activity.dismissProgress();

				// Redraw the loaded notes with shifting colors
				DrawingView view = activity.canvasView;
				view.bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				for (NotePoint point : view.points) {
					float[] hsv = view.hsv;
					// The hue moves 5 degrees per point and wraps to 0 only once it passes 360:
					// 355 becomes 360 and stays, while 360 becomes 365 and is reset to 0. Each
					// point is a circle one sixth of the staff line gap in radius.
					hsv[0] += 5.0f;
					if (hsv[0] > 360.0f) {
						hsv[0] = 0.0f;
					}
					view.strokePaint.setColor(Color.HSVToColor(hsv));
					view.bufferCanvas.drawCircle(point.pointX, point.pointY, StaffView.lineGap / 6.0f, view.strokePaint);
				}
				activity.canvasView.invalidate();

				// offset is rebuilt as the sum of every note duration, because MSG_PREPARE_PLAY
				// uses it as the progress total.
				Melody loaded = activity.model;
				loaded.offset = 0.0f;
				for (Integer duration : loaded.durations) {
					loaded.offset += loaded.durationOf(duration);
				}

				// The loaded clef, key, bpm and instrument become the settings. Only changed values
				// are persisted.
				int clef_ = loaded.clef;
				int key_ = loaded.key;
				int bpm_ = loaded.bpm;
				int instr_ = loaded.instrument;
				Settings settings = activity.settings;
				if (settings.clef != clef_) {
					settings.clef = clef_;
					Settings.preferences.edit().putInt("clef", clef_).apply();
				}
				if (settings.key != key_) {
					settings.key = key_;
					Settings.preferences.edit().putInt("key", key_).apply();
				}
				if (settings.bpm != bpm_) {
					settings.bpm = bpm_;
					Settings.preferences.edit().putInt("bpm", bpm_).apply();
				}
				if (settings.instrument != instr_) {
					settings.instrument = instr_;
					Settings.preferences.edit().putInt("instrument", instr_).apply();
				}
				// Passing the current volume keeps this call from raising FLAG_VOLUME.
				activity.applySettings(clef_, key_, bpm_, instr_, activity.volume);

				// Overwrites any bits applySettings just raised, so a freshly loaded melody
				// carries FLAG_PLAY alone. Because that is non-zero, the first play still goes
				// through ExportMidiTask. STATE_LOADED then forces replay mode and disables the
				// mode button.
				activity.dirtyFlags = FLAG_PLAY;
				activity.updateButtons(STATE_LOADED);
				break;
			case MSG_SAVED:
				activity.dismissProgress();
				Toast.makeText(activity.getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SAVE_FAIL:
				activity.dismissProgress();
				Toast.makeText(activity.getApplicationContext(), "Error : Can not save", Toast.LENGTH_SHORT).show();
				break;
			case MSG_OPEN_MELODY:
				// arg1 holds the melody row id set in onActivityResult. Loading runs on its own
				// thread behind the spinner.
				int rowId = msg.arg1;
				activity.showProgress();
				Thread loadMelodyTask = new Thread(new LoadMelodyTask(activity, rowId));
				loadMelodyTask.start();
				break;
			case MSG_REBUILD_PATTERN_SUCC:
			case MSG_REBUILD_PATTERN_FAIL:
				activity.dismissProgress();
				// Only success clears the rebuild_pattern preference; a failed rebuild leaves it
				// set. Both outcomes reload the current pattern from the database by currentRowId.
				if (msg.what == MSG_REBUILD_PATTERN_SUCC) {
					SharedPreferences.Editor editor = activity.settings.preferences.edit();
					editor.putBoolean("rebuild_pattern", false);
					editor.apply();
				}
				activity.currentPattern = activity.patternDb.findPattern(activity.currentRowId);
				break;
			case MSG_OPEN_FAIL:
				activity.dismissProgress();
				Toast.makeText(activity.getApplicationContext(), "Error : Can not open", Toast.LENGTH_SHORT).show();
				break;
			case MSG_EXPORT_MIDI:
				activity.dismissProgress();
				// msg.obj carries the exported name without its extension. A null name means the
				// file was not written, and handling ends here.
				String filename = (String)msg.obj;
				if (filename == null) {
					Toast.makeText(activity.getApplicationContext(),
								   R.string.error_save_sdcard,
								   Toast.LENGTH_SHORT).show();
					return;
				}
				filename = filename.concat(".mid");
				// saveTarget 1 reports where the file went, showing only the last segment of the
				// external storage path: a root of /a/b is shown as b/MelodyLine/. Other values
				// share the file instead.
				if (activity.saveTarget == 1) {
					AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					LayoutInflater inflater = LayoutInflater.from(activity);
					View layout = inflater.inflate(R.layout.dlg_saved_location, null);
					TextView locationView = (TextView) layout.findViewById(R.id.tv_location);
					String rootSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
					String root2Last = rootSdcard.substring(rootSdcard.lastIndexOf("/") + 1);
					locationView.setText(root2Last.concat("/").concat("MelodyLine").concat("/"));
					((TextView) layout.findViewById(R.id.tv_file)).setText(filename);
					adb.setTitle(R.string.saved);
					adb.setPositiveButton(android.R.string.ok, null);
					AlertDialog alert = adb.create();
					alert.setView(layout);
					alert.show();
				} else {
					// Sharing needs the file to exist and be readable under MelodyLine on external
					// storage. It is attached as a file Uri to an ACTION_SEND intent.
					File root = Environment.getExternalStorageDirectory();
					File file = new File(root, "MelodyLine/" + filename);
					if (file.exists() && file.canRead()) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
						intent.putExtra(Intent.EXTRA_SUBJECT, "[Melody Line] " + filename);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						activity.startActivity(intent);
					} else {
						Toast.makeText(activity.getApplicationContext(), "Error : can not read " + filename,
									   Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Created together with the activity, so delayed messages posted to it reach this instance
	 * through its weak reference.
	 */
	public MessageHandler handler = new MessageHandler(this);

	public BillingManager billingManager;

	/**
	 * Builds the non-view state first, then defers view and model creation until layout gives real
	 * sizes. The order matters: the pattern must be resolved before the rebuild check reads its
	 * pattern list. The settings fields must be read before the posted runnable builds the staff
	 * and model from them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_melody_line);

		patternDb = PatternDatabase.getInstance(getApplicationContext());
		settings = Settings.getInstance(getApplicationContext());
		currentRowId = settings.getPattern();
		currentPattern = patternDb.findPattern(currentRowId);
		if (currentPattern == null) {
			// Fall back to the most recently added pattern
			Cursor cursor = patternDb.database.query("duration_pattern", PatternDatabase.columns,
				null, null, null, null, "rowid desc");
			DurationPattern pattern;
			// Columns are looked up by name on the newest row; an empty table leaves pattern null.
			if (cursor.moveToFirst()) {
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int titleIndex = cursor.getColumnIndex("title");
				int typeIndex = cursor.getColumnIndex("type");
				int patternListIndex = cursor.getColumnIndex("pattern_list");
				pattern = new DurationPattern(cursor.getString(patternListIndex));
				pattern.rowId = cursor.getLong(rowIdIndex);
				pattern.title = cursor.getString(titleIndex);
				pattern.type = cursor.getInt(typeIndex);
			} else {
				pattern = null;
			}
			cursor.close();
			currentPattern = pattern;
			currentRowId = currentPattern.rowId;
			settings.setPattern(currentRowId);
		}

		// Marks the pattern table for rebuild when it is not already marked and either the current
		// pattern list contains a parenthesis or the database reports an upgrade.
		// MSG_REBUILD_PATTERN_SUCC clears the mark.
		if (!settings.preferences.getBoolean("rebuild_pattern", false)
			&& (currentPattern.patternList.contains("(") || patternDb.upgraded)) {
			SharedPreferences.Editor editor = settings.preferences.edit();
			editor.putBoolean("rebuild_pattern", true);
			editor.apply();
		}

		// Initialize melody settings to be applied later
		clef = settings.getClef();
		key = settings.getKey();
		bpm = settings.getBpm();
		instrument = settings.getInstrument();
		volume = 127;

		rootLayout = (RelativeLayout) findViewById(R.id.melody_line);
		// Posted so it runs after the first layout, when the root's width and height are known.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				int width = rootLayout.getWidth();
				int height = rootLayout.getHeight();

				// Set background gradient
				GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR,
					new int[]{0xffffffff, 0xff00bbff});
				drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
				drawable.setGradientRadius(width * 0.75f);
				drawable.setDither(true);
				drawable.setGradientCenter(0.5f, 0.2f);
				rootLayout.setBackgroundDrawable(drawable);

				// Create staff view
				LinearLayout bottomsLayout = (LinearLayout) findViewById(R.id.layout_bottom_buttons);
				// The staff takes the height left above the bottom bar, capped at the width.
				// Example: a root 1080 wide and 1800 high with a 200 bar leaves 1600, which is
				// capped to 1080.
				int staffHeight = (height - bottomsLayout.getHeight());
				if (width < staffHeight) {
					staffHeight = width;
				}

				// The staff is built before the model because the model takes the staff's line y
				// positions.
				lineView = new StaffView(MelodyLineActivity.this, clef, key);
				RelativeLayout.LayoutParams lineParams =
					new RelativeLayout.LayoutParams(width, staffHeight);
				lineParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				// Create melody model
				model = new Melody(clef, key, bpm, instrument, lineView.getLineYposList());

				// Create drawing canvas
				canvasView = new DrawingView(MelodyLineActivity.this, model.notes);
				RelativeLayout.LayoutParams canvasParams =
					new RelativeLayout.LayoutParams(width, staffHeight);
				canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				// Add views
				canvasView.setBackgroundColor(0x10000000);
				// The canvas is added before the staff, so the staff lines draw above the strokes;
				// both views share the same size and are centred.
				rootLayout.addView(canvasView, canvasParams);
				rootLayout.addView(lineView, lineParams);
			}
		});

		progressView = (MLProgress) findViewById(R.id.mlprogress);
		mediaPlayer = new MediaPlayer();
		// When a pass ends while still playing, the bar is filled and MSG_PREPARE_PLAY is sent
		// after 250 ms, replaying the same mltemp.mid. Otherwise the bar is hidden.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
				if (playing) {
					handler.sendEmptyMessageDelayed(MSG_PREPARE_PLAY, 250);
					progressView.progress = progressView.total;
					progressView.invalidate();
				} else {
					progressView.setVisibility(View.GONE);
				}
			}
		});
		// STATE_UNCHECKED does not touch canvasView, which is still null here, and it resets
		// playMode and previousPlayMode to 0.
		updateButtons(STATE_UNCHECKED);

		// Allow adjusting media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Initialize billing
		billingManager = BillingManager.getInstance();
		// This activity serves as both the context and the purchase listener; onRestored later
		// detaches it.
		billingManager.startConnection(this, this);

		// Ads
		if (AdsBaseActivity.adsEnabled) {
			adReady = true;
			AdsBaseActivity.initializeAds(this);
			if (AdsBaseActivity.adsEnabled) loadInterstitial();
		}
	}

	/**
	 * Only settings, rhythm, open and instrument launches can be held behind an interstitial. In
	 * that case the launch is stored in afterAd instead of being made here. REQ_INFO and any other
	 * code start at once.
	 */
	public void startActivityWithAd(final Intent intent, final int requestCode) {
		if (requestCode == REQ_SETTINGS || requestCode == REQ_PATTERN
			|| requestCode == REQ_OPEN || requestCode == REQ_INSTR) {
			if (shouldShowInterstitial() && (interstitialAd != null)) {
				afterAd = new SetupListener() {
					@Override
					public void onSetupFinished() {
						MelodyLineActivity.this.startActivityForResult(intent, requestCode);
					}
				};
				interstitialAd.show(this);
				return;
			}
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops playback so nothing keeps playing while the activity is not in front; stopPlayback
		// also resets the buttons.
		if (playing) stopPlayback();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			int result = grantResults[0];
		}
	}

	/**
	 * Dispatches bottom toolbar taps by view id. Play, mode and clear read model, so they need the
	 * posted setup to have run.
	 */
	public void onClickBottomButton(View v) {
		int id = v.getId();
		if (id == R.id.ib_play) {
			if (model.hasNotes()) {
				if (playing) {
					stopPlayback();
				} else {
					ImageButton buttonReplay = (ImageButton) findViewById(R.id.ib_mode);
					saveTarget = 0;
					playing = true;

					canvasView.setDrawingLock(true);

					// In random or circular mode with the mode button enabled, each play marks the
					// model dirty, so a new export runs. Replay mode, and a just-loaded melody
					// whose mode button is disabled, reuse what is there.
					if (buttonReplay.isEnabled() && playMode != 2) {
						dirtyFlags |= FLAG_MODEL;
					}

					updateButtons(STATE_REPLAYING);

					if (dirtyFlags != 0) {
						showProgress();
						new Thread(new ExportMidiTask(this)).start();
					} else {
						handler.sendEmptyMessage(MSG_PREPARE_PLAY);
					}
				}
			}
		} else if (id == R.id.ib_mode) {
			ImageButton buttonReplay = (ImageButton) findViewById(R.id.ib_mode);
			if (model.hasNotes() && buttonReplay.isEnabled()) {
				// Mode cycle: random goes to circular only when a melody is drawn or stopped
				// (buttonState 2 or more). Circular goes back to random while drawn, or to replay
				// once stopped. Replay returns to random only when stopped. Example after stopping
				// in random: replay, then random, then circular, then replay.
				switch (playMode) {
				case 0:
					if (buttonState < 2) return;
					playMode = 1;
					buttonReplay.setImageResource(R.drawable.toolbar_circular);
					break;
				case 1:
					if (buttonState == 2) {
						playMode = 0;
						buttonReplay.setImageResource(R.drawable.toolbar_random);
					} else if (buttonState == 3) {
						playMode = 2;
						previousPlayMode = 1;
						buttonReplay.setImageResource(R.drawable.toolbar_replay);
					}
					break;
				case 2:
					if (buttonState == 3) {
						playMode = 0;
						buttonReplay.setImageResource(R.drawable.toolbar_random);
					}
					break;
				}
			}
		} else if (id == R.id.ib_clear) {
			// Clears the note list shared with DrawingView, its point list and its off-screen
			// buffer. STATE_CLEARED disables all three buttons but leaves playMode as it was.
			model.notes.clear();
			DrawingView view = canvasView;
			ArrayList<NotePoint> points = view.points;
			if (points != null) {
				points.clear();
				view.bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}
			canvasView.invalidate();
			updateButtons(STATE_CLEARED);
		} else if (id == R.id.ib_menu) {
			if (menuIcons == null) {
				menuIcons = new int[] {
					R.drawable.ic_audiotrack_black_24dp,
					R.drawable.ic_settings_black_24dp,
					R.drawable.ic_info_outline_black_24dp
				};
			}
			if (menuTitles == null) {
				menuTitles = new String[] {
					getString(R.string.rhythm),
					getString(R.string.setting),
					getString(R.string.info)
				};
			}
			if (menuIds == null) {
				menuIds = new int[] {
					R.id.menu_rhythm, R.id.menu_settings, R.id.menu_info
				};
			}
			DialogHelper.showPopup(this, v, null,
				   menuIcons, menuTitles, menuIds, menuIds.length, new MenuItemListener(this));
		} else if (id == R.id.ib_file) {
			boolean granted;
			// Without write permission, the request is raised and no menu appears on this tap; the
			// menu opens on a later tap once permission is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
				granted = true;
			} else {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_WRITE_STORAGE);
				granted = false;
			}

			if (granted) {
				if (fileIcons == null) {
					fileIcons = new int[] {
						R.drawable.ic_folder_open_black_24dp,
						R.drawable.ic_save_black_24dp,
						R.drawable.ic_straighten_black_24dp
					};
				}
				if (fileTitles == null) {
					fileTitles = new String[] {
						getString(R.string.open),
						getString(R.string.save),
						getString(R.string.export_midi)
					};
				}
				if (fileMenuIds == null) {
					fileMenuIds = new int[] {
						R.id.menu_open, R.id.menu_save, R.id.menu_export_midi
					};
				}
				// visibleCount 1 shows just the first entry, open, until the model has notes plus
				// derived pitches and durations. onStrokeFinished empties those lists, so a new
				// drawing hides save and export until they are filled again.
				int visibleCount = fileMenuIds.length;
				// Only "open" is offered while there is no melody
				if (model == null || !model.hasNotes() || model.pitches.size() == 0 || model.durations.size() == 0) {
					visibleCount = 1;
				}
				DialogHelper.showPopup(this, v, null,
					fileIcons, fileTitles, fileMenuIds, visibleCount, new MenuListener(this));
			}
		} else if (id == R.id.ib_instrument) {
			startActivityWithAd(new Intent(this, InstrActivity.class), REQ_INSTR);
		}
	}

	/**
	 * Sets the enabled state and icons of the mode, play and clear buttons, and sets buttonState
	 * (0 idle or playing, 2 drawn, 3 stopped), which the mode button reads. previousPlayMode only
	 * ever holds 0 or 1, so restoring it always leaves replay mode.
	 */
	public final void updateButtons(int state) {
		ImageButton modeButton = (ImageButton) findViewById(R.id.ib_mode);
		ImageButton playButton = (ImageButton) findViewById(R.id.ib_play);
		ImageButton clearButton = (ImageButton) findViewById(R.id.ib_clear);
		// STATE_STOPPED forces replay mode and saves the previous mode in previousPlayMode.
		// STATE_DRAWN and STATE_CHECKED restore it. STATE_LOADED forces replay without saving, so
		// the next drawing returns to whatever previousPlayMode already holds.
		switch (state) {
		case STATE_UNCHECKED:
			modeButton.setEnabled(false);
			playButton.setEnabled(false);
			clearButton.setEnabled(false);
			buttonState = 0;
			previousPlayMode = 0;
			playMode = 0;
			modeButton.setImageResource(R.drawable.toolbar_random_off);
			playButton.setImageResource(R.drawable.toolbar_play_off);
			clearButton.setImageResource(R.drawable.toolbar_clear_off);
			break;
		case STATE_REPLAYING:
			// Removes the canvas tint during playback; STATE_STOPPED puts 0x10000000 back.
			canvasView.setBackgroundColor(0);
			modeButton.setEnabled(false);
			playButton.setEnabled(true);
			clearButton.setEnabled(false);
			buttonState = 0;

			switch (playMode) {
			case 0:
				modeButton.setImageResource(R.drawable.toolbar_random_off);
				break;
			case 1:
				modeButton.setImageResource(R.drawable.toolbar_circular_off);
				break;
			case 2:
				modeButton.setImageResource(R.drawable.toolbar_replay_off);
				break;
			}
			playButton.setImageResource(R.drawable.toolbar_stop);
			clearButton.setImageResource(R.drawable.toolbar_clear_off);
			break;
		case STATE_STOPPED:
			canvasView.setBackgroundColor(0x10000000);
			modeButton.setEnabled(true);
			playButton.setEnabled(true);
			clearButton.setEnabled(true);
			buttonState = 3;
			if (playMode != 2) {
				previousPlayMode = playMode;
			}
			playMode = 2;

			modeButton.setImageResource(R.drawable.toolbar_replay);
			playButton.setImageResource(R.drawable.toolbar_play);
			clearButton.setImageResource(R.drawable.toolbar_clear);
			break;
		case STATE_DRAWN:
			modeButton.setEnabled(true);
			playButton.setEnabled(true);
			clearButton.setEnabled(true);
			buttonState = 2;
			if (playMode == 2) {
				playMode = previousPlayMode;
			}
			if (playMode == 0) {
				modeButton.setImageResource(R.drawable.toolbar_random);
			} else {
				modeButton.setImageResource(R.drawable.toolbar_circular);
			}
			playButton.setImageResource(R.drawable.toolbar_play);
			clearButton.setImageResource(R.drawable.toolbar_clear);
			break;
		case STATE_CLEARED:
			modeButton.setEnabled(false);
			playButton.setEnabled(false);
			clearButton.setEnabled(false);
			buttonState = 0;
			switch (playMode) {
			case 0:
				modeButton.setImageResource(R.drawable.toolbar_random_off);
				playButton.setImageResource(R.drawable.toolbar_play_off);
				clearButton.setImageResource(R.drawable.toolbar_clear_off);
				break;
			case 1:
				modeButton.setImageResource(R.drawable.toolbar_circular_off);
				playButton.setImageResource(R.drawable.toolbar_play_off);
				clearButton.setImageResource(R.drawable.toolbar_clear_off);
				break;
			case 2:
				modeButton.setImageResource(R.drawable.toolbar_replay_off);
				playButton.setImageResource(R.drawable.toolbar_play_off);
				clearButton.setImageResource(R.drawable.toolbar_clear_off);
				break;
			default:
				playButton.setImageResource(R.drawable.toolbar_play_off);
				clearButton.setImageResource(R.drawable.toolbar_clear_off);
				break;
			}
			break;
		case STATE_LOADED:
			modeButton.setEnabled(false);
			playButton.setEnabled(true);
			clearButton.setEnabled(true);
			buttonState = 0;
			playMode = 2;
			modeButton.setImageResource(R.drawable.toolbar_replay_off);
			playButton.setImageResource(R.drawable.toolbar_play);
			clearButton.setImageResource(R.drawable.toolbar_clear);
			break;
		case STATE_CHECKED:
			boolean hasNotes = model.hasNotes();
			modeButton.setEnabled(hasNotes);
			playButton.setEnabled(hasNotes);
			clearButton.setEnabled(hasNotes);
			if (hasNotes) {
				buttonState = 2;
			} else {
				buttonState = 0;
			}
			if (playMode == 2) {
				playMode = previousPlayMode;
			}
			// Only 0 and 1 need handling here, because a playMode of 2 was just replaced by
			// previousPlayMode.
			switch (playMode) {
			case 0:
				if (hasNotes) {
					modeButton.setImageResource(R.drawable.toolbar_random);
				} else {
					modeButton.setImageResource(R.drawable.toolbar_random_off);
				}
				break;
			case 1:
				if (hasNotes) {
					modeButton.setImageResource(R.drawable.toolbar_circular);
				} else {
					modeButton.setImageResource(R.drawable.toolbar_circular_off);
				}
				break;
			}
			if (hasNotes) {
				playButton.setImageResource(R.drawable.toolbar_play);
				clearButton.setImageResource(R.drawable.toolbar_clear);
			} else {
				playButton.setImageResource(R.drawable.toolbar_play_off);
				clearButton.setImageResource(R.drawable.toolbar_clear_off);
			}
			break;
		default:
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving goes through a confirmation. OK hands off to FinishClickListener; cancel just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_confirm);
		builder.setPositiveButton(android.R.string.ok, new FinishClickListener(this));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	@Override
	public void onStrokeFinished() {
		// A new stroke needs both a MIDI export and a model rebuild.
		dirtyFlags |= FLAG_EXPORT_MIDI | FLAG_MODEL;
		// The XOR runs only after the bit is found set, so it clears FLAG_PLAY and can never set
		// it.
		if ((dirtyFlags & FLAG_PLAY) == FLAG_PLAY) {
			dirtyFlags ^= FLAG_PLAY;
		}

		updateButtons(STATE_DRAWN);
		// The pitches, durations and cache derived from the previous melody are dropped, so the
		// file menu offers only open until they are rebuilt.
		model.pitches.clear();
		model.durations.clear();
		model.cache = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_SETTINGS:
		case REQ_INSTR:
			if (resultCode == RESULT_OK) {
				int clef_ = settings.getClef();
				int key_ = settings.getKey();
				int bpm_ = settings.getBpm();
				int instr_ = settings.getInstrument();
				// Settings changes always reset volume to 127. The model takes the new values.
				applySettings(clef_, key_, bpm_, instr_, 127);
				model.clef = clef_;
				model.key = key_;
				model.bpm = bpm_;
				model.instrument = instr_;
			}
			break;
		case REQ_PATTERN:
			// REQ_PATTERN is handled whatever resultCode says, because the chosen pattern is read
			// back from settings.
			if (settings.isGmjbActive()) {
				hideAds();
			}
			long newPatternId = settings.getPattern();
			DurationPattern newPattern = patternDb.findPattern(newPatternId);
			if (newPattern != null) {
				boolean samePattern = false;
				// The pattern counts as unchanged only when the row id matches and the parsed note
				// lists have equal size and identical entries at each position. Any other case
				// marks the model dirty, refreshes the buttons and clears FLAG_PLAY.
				if (newPatternId == currentRowId) {
					ArrayList newNotes = newPattern.parseNotes();
					ArrayList currentNotes = currentPattern.parseNotes();
					int size = currentNotes.size();
					if (size == newNotes.size()) {
						samePattern = true;
						for (int i = 0; i < size; i++) {
							if (currentNotes.get(i) != newNotes.get(i)) {
								samePattern = false;
								break;
							}
						}
					}
				}
				if (!samePattern) {
					dirtyFlags |= FLAG_MODEL;
					updateButtons(STATE_CHECKED);
					currentPattern = newPattern;
					currentRowId = newPatternId;

					if ((dirtyFlags & FLAG_PLAY) == FLAG_PLAY) {
						dirtyFlags ^= FLAG_PLAY;
					}
				}
			}
			break;
		case REQ_OPEN:
			if (resultCode == RESULT_OK) {
				// A row id of 0 or less, which includes a missing extra, is treated as a failed
				// open. A valid id goes to MessageHandler, which loads it on a worker thread.
				long rowid = data.getLongExtra("rowid", 0);
				if (rowid > 0) {
					Message msg = new Message();
					msg.what = MSG_OPEN_MELODY;
					msg.arg1 = (int) rowid;
					handler.sendMessage(msg);
				} else {
					Toast.makeText(getApplicationContext(), "Error : Can not open", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case REQ_INFO:
			if (resultCode == RESULT_OK && settings.isGmjbActive()) {
				hideAds();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing when no dialog was ever shown or it is already closed, so every message path
	 * can call it unconditionally.
	 */
	public final void dismissProgress() {
		if (progressDialog == null) return;
		if (!progressDialog.isShowing()) return;

		progressDialog.dismiss();
	}

	/**
	 * A dialog already on screen is kept rather than stacked. Otherwise a new non-cancelable
	 * spinner replaces the old reference.
	 */
	public final void showProgress() {
		if (progressDialog != null && progressDialog.isShowing()) return;

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Acts only while playing. Pending start and prepare messages are removed so a scheduled
	 * restart cannot fire after the stop; the progress poll ends on its own once playing is false.
	 */
	public final void stopPlayback() {
		if (playing) {
			playing = false;

			canvasView.setDrawingLock(false);

			handler.removeMessages(MSG_START_PLAY);
			handler.removeMessages(MSG_PREPARE_PLAY);
			mediaPlayer.stop();
			progressView.setVisibility(View.GONE);

			updateButtons(STATE_STOPPED);
		}
	}

	/**
	 * Stores each changed value and raises its bit: clef raises FLAG_CLEF, key FLAG_APPEARANCE,
	 * instrument FLAG_INSTR, bpm FLAG_BPM and volume FLAG_VOLUME. The staff refresh and
	 * STATE_CHECKED run whenever FLAG_CLEF or FLAG_APPEARANCE is set in dirtyFlags, including bits
	 * left from earlier calls, not only this call's changes. lineView must exist by then.
	 */
	public final void applySettings(int clef, int key, int bpm, int instr, int volume) {
		int flagPrev = dirtyFlags;

		if (this.clef != clef) {
			this.clef = clef;
			dirtyFlags |= FLAG_CLEF;
		}
		if (this.key != key) {
			this.key = key;
			dirtyFlags |= FLAG_APPEARANCE;
		}

		if ((dirtyFlags & FLAG_CLEF) == FLAG_CLEF || (dirtyFlags & FLAG_APPEARANCE) == FLAG_APPEARANCE) {
			StaffView staff = lineView;
			// Line positions are recomputed only when the staff's own clef or key differs, so a
			// bit left over from an earlier call just triggers a redraw.
			if (staff.clefType != this.clef || staff.keySignature != this.key) {
				staff.clefType = this.clef;
				staff.keySignature = this.key;
				staff.updateLinePositions();
			}
			lineView.invalidate();
			updateButtons(STATE_CHECKED);
		}

		if (this.instrument != instr) {
			this.instrument = instr;
			dirtyFlags |= FLAG_INSTR;
		}
		if (this.bpm != bpm) {
			this.bpm = bpm;
			dirtyFlags |= FLAG_BPM;
		}
		if (this.volume != volume) {
			this.volume = volume;
			dirtyFlags |= FLAG_VOLUME;
		}

		// Any newly raised bit clears FLAG_PLAY. Example: 0x20 with a bpm change becomes 0x28,
		// which differs from 0x20, so the XOR leaves 0x08.
		if (dirtyFlags != flagPrev && (dirtyFlags & FLAG_PLAY) == FLAG_PLAY) {
			dirtyFlags ^= FLAG_PLAY;
		}
	}

	@Override
	public void onError(int resultCode, String message) {
		// Shows the message followed directly by the numeric code; for example, "Failed" with 3
		// gives "Failed3".
		Toast.makeText(this, "".concat(message).concat(String.valueOf(resultCode)), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPurchased() {
	}

	@Override
	public void onRestored() {
		// Clears the manager's listener so this activity gets no further callbacks, then stores
		// the manager's purchased value through setGmjbTime.
		BillingManager manager = billingManager;
		manager.listener = null;
		settings.setGmjbTime(manager.purchased);
	}
}
