/*
 * Overlays playback controls on a video view and forwards every user action to an Owner, which
 * supplies positions and durations in milliseconds and carries out play, pause, seek, display-mode
 * and refresh requests. When Global.hasData is false, the bar is built in code. Otherwise a layout
 * is inflated: the IPTV layout shows titles only, and the VOD layout adds time labels, play/pause
 * and a seek bar. One Handler drives both the delayed auto-hide and a self-rescheduling seek-bar
 * refresh while the controls are shown. show does nothing until enable has been called, and
 * tapping the overlay toggles the controls.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Formatter;
import java.util.Locale;

public class MatrixMediaController extends RelativeLayout implements View.OnClickListener {
	public static final int ID_BAR = R.id.playback_control;
	public static final int ID_SCALE_BUTTON = R.id.playback_control_imgScale;
	public static final int ID_PLAYPAUSE_BUTTON = R.id.playback_control_imgPlayPause;
	/**
	 * Plain numbers serve as view ids so RelativeLayout rules such as LEFT_OF and BELOW can refer
	 * to views created in code.
	 */
	public static final int ID_REWIND_BUTTON = 43;
	public static final int ID_FORWARD_BUTTON = 44;
	public static final int ID_SEEK = R.id.playback_control_seekTimeline;
	public static final int ID_REFRESH_BUTTON = 46;
	public static final int ID_REFRESH_TEXT = 47;
	private static final int MESSAGE_SEEK_UPDATE = 1;
	private static final int DEFAULT_TIMEOUT = 4000;
	/**
	 * Semi-transparent black: alpha 164 of 255 is about 64% opaque.
	 */
	private static final int CONTROLS_BACK_COLOR = Color.argb(164, 0, 0, 0);

	private Context ctx;

	/**
	 * The controller reads and changes playback only through this interface; it is consulted only
	 * when non-null.
	 */
	public interface Owner {
		int getDuration();

		int getCurrentPosition();

		int getSavedPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferedPercent();

		void play();

		void pause();

		void nextDisplayMode();

		void onRefreshClicked();
	}

	/**
	 * Posted with a delay by show and removed by show and hide, so only the most recently
	 * requested timeout ends up hiding the controls.
	 */
	private class HideHandle implements Runnable {
		public void run() {
			hide();
		}
	}

	private HideHandle hider = new HideHandle();
	private Owner owner;
	/**
	 * While true, each seek update re-posts itself; hide clears it and so ends the chain.
	 */
	private boolean isShowing;
	private boolean isRefreshShowing;
	/**
	 * While the user is moving the seek bar, setProgress leaves the bar alone so periodic updates
	 * do not pull the thumb back.
	 */
	private boolean isDragging;
	/**
	 * Gates both show and the tap-to-toggle in onClick; hide still works when disabled.
	 */
	private boolean isEnabled;
	private RelativeLayout controls;
	private ImageView scaleButton;
	private RelativeLayout descriptionBar;
	private TextView titleView;
	private ImageView playPauseButton;
	private ImageView rewindButton;
	private ImageView forwardButton;
	private SeekBar seek;
	private TextView curTime;
	private TextView endTime;
	private ImageView refreshButton;
	private TextView refreshText;
	/**
	 * stringForTime reuses this builder and formatter, clearing the builder before each format.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	private Handler handler;

	/**
	 * Both constructors prepare the same formatter and then build the views through initialize.
	 */
	public MatrixMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		initialize();
	}

	public MatrixMediaController(Context context) {
		super(context);
		this.ctx = context;

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		initialize();
	}

	private void initialize() {
		// Refreshes the seek bar about once per second while the controls are showing
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int pos;
				switch (msg.what) {
					case MESSAGE_SEEK_UPDATE:
						pos = setProgress();
						if (isShowing) {
							msg = obtainMessage(MESSAGE_SEEK_UPDATE);
							// The delay lands the next tick on the next whole second of playback:
							// at position 12,340 ms it waits 660 ms. When setProgress returns 0
							// (no owner or dragging), it waits a full 1000 ms.
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
						break;
				}
				super.handleMessage(msg);
			}
		};

		// The refresh views are added before the controls, so the later children draw on top of
		// them.
		initRefresh();

		// Taps on the overlay itself reach onClick, which toggles visibility.
		this.setOnClickListener(this);

		setBackgroundColor(Color.TRANSPARENT);

		if (!Global.hasData) {

			controls = new RelativeLayout(ctx);
			controls.setId(ID_BAR);
			controls.setBackgroundColor(CONTROLS_BACK_COLOR);

			initScaleButton();
			initPlayPauseButton();
			initRewindButton();
			initForwardButton();
			initSeek();

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 120);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// In IPTV mode the coded bar and its buttons are built but not attached, though the
			// scale button still is.
			if(Global.mediaPlayerType != Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV)
				addView(controls, p);

		} else {
			LayoutInflater inf = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the layout params are applied when the bar is added at
			// the end of this branch.
			controls = (RelativeLayout) inf.inflate(
					Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV ?
					R.layout.playback_controls : R.layout.playback_controls_vod, null);

			// show and hide use scaleButton without a null check, so both inflated layouts must
			// contain this id.
			scaleButton = (ImageView) controls
					.findViewById(R.id.playback_control_imgScale);

			scaleButton.setClickable(true);
			scaleButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (owner != null) {
						owner.nextDisplayMode();
						show();
					}

				}

			});

			// IPTV with show data puts the show title here and moves the channel name to the name
			// field below; every other case shows the channel name.
			if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV &&
					Global.hasDataShow)
				((TextView)controls.findViewById(R.id.playback_control_txtTitle)).setText(Global.showTitle);
			else
				((TextView)controls.findViewById(R.id.playback_control_txtTitle)).setText(Global.channelName);

			((TextView)controls.findViewById(R.id.playback_control_txtDescription)).setText(Global.showDescription);

			if(Global.hasDataLogo)
				Picasso.with(ctx).load(Global.LogoUrl).into(
						(ImageView)controls.findViewById(R.id.playback_control_imgThumb));

            if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {
                if(Global.hasDataShow) {
                    ((TextView) controls.findViewById(R.id.playback_control_txtName)).setText(Global.channelName);
                }
            }
            else {
				// Only the VOD layout wires time labels, play/pause and seek. In IPTV these fields
				// stay null, which setProgress and the image setters check for.
				curTime = (TextView)controls.findViewById(R.id.playback_control_txtCurTime);
				endTime = (TextView)controls.findViewById(R.id.playback_control_txtDuration);

				playPauseButton = (ImageView) controls.findViewById(R.id.playback_control_imgPlayPause);
				// Partly transparent: 192 of 255.
				playPauseButton.setAlpha(192);

				playPauseButton.setOnClickListener(new
							View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (owner != null) {
                            if (owner.isPlaying())
                                owner.pause();
                            else
                                owner.play();
                            updatePlayPauseButton();
                            show();
                        }
                    }
                });

				seek = (SeekBar)controls.findViewById(ID_SEEK);
                // With a maximum of 1000, progress is measured in thousandths of the duration.
                seek.setMax(1000);

                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    long duration;

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isDragging = false;
                        show();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Dragging counts only after the first user-made progress change. The long
                        // timeout keeps the bar visible during the touch, and onStopTrackingTouch
                        // restores the default.
                        isDragging = false;
                        if (owner != null)
                            duration = owner.getDuration();
                        show(360000);
                    }

                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromuser) {
                        if (fromuser && owner != null) {
                            isDragging = true;
                            duration = owner.getDuration();

                            // Example: for a duration of 3,600,000 ms and progress 250, the new
                            // position is 900,000 ms, shown as 15:00.
                            long newposition = (long) (duration * (progress / 1000F));
                            // Every user-made progress step seeks at once, not just the final one.
                            owner.seekTo((int) newposition);
                            if (curTime != null)
                                curTime.setText(stringForTime((int) newposition));
                            show();
                        }
                    }
                });
            }

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(controls, p);
		}
	}

	/**
	 * Sets the icon straight away to match the new owner's playing state.
	 */
	public void setOwner(Owner owner) {
		this.owner = owner;
		updatePlayPauseButton();
	}

	/**
	 * Added to this view, not to the bar, at the top right with 30-pixel margins; show and hide
	 * toggle its visibility on its own.
	 */
	private void initScaleButton() {
		scaleButton = new ImageView(ctx);
		scaleButton.setId(ID_SCALE_BUTTON);
		scaleButton.setClickable(true);

		setScaleButtonImageResource(R.drawable.fs_shadow_4_3);
		scaleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (owner != null) {
					owner.nextDisplayMode();
					show();
				}
			}
		});

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 30, 30, 0);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(scaleButton, p);
	}

	/**
	 * Rewind, forward, the seek bar and the time labels are placed relative to this button's id,
	 * so it must be created before them.
	 */
	private void initPlayPauseButton() {
		playPauseButton = new ImageView(ctx);
		playPauseButton.setId(ID_PLAYPAUSE_BUTTON);
		playPauseButton.setClickable(true);

		setPlayPauseButtonImageResource(R.drawable.button_media_pause);

		playPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (owner != null) {
					if (owner.isPlaying())
						owner.pause();
					else
						owner.play();
					updatePlayPauseButton();
					show();
				}
			}
		});

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(40, 10, 40, 5);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		controls.addView(playPauseButton, p);
	}

	private void initRewindButton() {
		rewindButton = new ImageView(ctx);
		rewindButton.setId(ID_REWIND_BUTTON);
		rewindButton.setClickable(true);

		setRewindButtonImageResource(R.drawable.button_media_rewind);

		rewindButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (owner != null) {
					int pos = owner.getCurrentPosition();
					// Steps back 10 seconds and clamps at zero: position 4000 becomes -6000, so
					// the seek goes to 0.
					pos -= 10000;
					owner.seekTo(pos > 0 ? pos : 0);

					// Updates the bar now instead of waiting for the next tick.
					setProgress();

					show();
				}
			}
		});

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 10, 0, 5);
		p.addRule(RelativeLayout.LEFT_OF, playPauseButton.getId());
		controls.addView(rewindButton, p);
	}

	private void initForwardButton() {
		forwardButton = new ImageView(ctx);
		forwardButton.setId(ID_FORWARD_BUTTON);
		forwardButton.setClickable(true);

		setForwardButtonImageResource(R.drawable.button_media_forward);

		forwardButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (owner != null) {
					int pos = owner.getCurrentPosition();
					pos += 10000;
					// Steps forward 10 seconds and clamps at the duration: 55,000 in a 60,000 ms
					// clip becomes 65,000, so the seek goes to 60,000.
					owner.seekTo(pos < owner.getDuration() ? pos : owner.getDuration());

					setProgress();

					show();
				}
			}
		});

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 10, 0, 5);
		p.addRule(RelativeLayout.RIGHT_OF, playPauseButton.getId());
		controls.addView(forwardButton, p);
	}

	/**
	 * Also creates the two time labels, which, like the bar, are aligned to the play/pause button.
	 */
	private void initSeek() {
		seek = new SeekBar(ctx);
		seek.setId(ID_SEEK);
		seek.setHorizontalScrollBarEnabled(true);
		seek.setMax(1000);

		initCurTime();
		initEndTime();

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(40, 0, 40, 0);
		p.addRule(RelativeLayout.BELOW, playPauseButton.getId());
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			long duration;

			public void onStopTrackingTouch(SeekBar seekBar) {

				isDragging = false;
				// Unlike the inflated VOD listener, this one also refreshes the play/pause icon
				// when a touch starts or ends.
				updatePlayPauseButton();
				show();

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

				isDragging = false;
				if (owner != null)
					duration = owner.getDuration();

				updatePlayPauseButton();
				show(360000);

			}

			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromuser) {

				if (fromuser && owner != null) {
					isDragging = true;
					duration = owner.getDuration();

					long newposition = (long) (duration * (progress / 1000F));
					owner.seekTo((int) newposition);
					if (curTime != null)
						curTime.setText(stringForTime((int) newposition));
					show();
				}

			}
		});

		controls.addView(seek, p);
	}

	/**
	 * Spans the full width with left gravity; endTime spans the same width with right gravity, so
	 * the two overlap and only their text alignment separates them.
	 */
	private void initCurTime() {
		curTime = new TextView(ctx);
		curTime.setGravity(Gravity.LEFT);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(40, 0, 0, 0);
		p.addRule(RelativeLayout.ALIGN_BOTTOM, playPauseButton.getId());
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		controls.addView(curTime, p);
	}

	private void initEndTime() {
		endTime = new TextView(ctx);
		endTime.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(0, 0, 40, 0);
		p.addRule(RelativeLayout.ALIGN_BOTTOM, playPauseButton.getId());
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		controls.addView(endTime, p);
	}

	/**
	 * The refresh button and error text start invisible and change only through showRefresh and
	 * hideRefresh, independently of the controls.
	 */
	private void initRefresh() {
		isRefreshShowing = false;

		refreshButton = new ImageView(ctx);
		refreshButton.setId(ID_REFRESH_BUTTON);
		refreshButton.setImageResource(R.drawable.button_media_refresh);
		refreshButton.setClickable(true);
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (owner != null) {
					owner.onRefreshClicked();
				}
			}
		});

		refreshText = new TextView(ctx);
		refreshText.setId(ID_REFRESH_TEXT);
		refreshText.setTextSize(16);
		refreshText.setText(R.string.error_unabletoplaycontent);

		// A 72-pixel square centred in the overlay, with the message placed below it.
		RelativeLayout.LayoutParams pButton = new RelativeLayout.LayoutParams(
				72, 72);
		pButton.addRule(RelativeLayout.CENTER_IN_PARENT);
		pButton.bottomMargin = 16;
		addView(refreshButton, pButton);
		RelativeLayout.LayoutParams pText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pText.addRule(RelativeLayout.BELOW, refreshButton.getId());
		addView(refreshText, pText);

		refreshButton.setVisibility(View.INVISIBLE);
		refreshText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the current position in ms, or 0 without touching any view when there is no owner or
	 * the user is dragging.
	 */
	private int setProgress() {

		if (owner == null || isDragging)
			return 0;

		int position = owner.getCurrentPosition();
		int duration = owner.getDuration();

		if (seek != null) {
			// A duration of zero or less leaves the primary progress unchanged, which also avoids
			// division by zero.
			if (duration > 0) {
				// Long arithmetic avoids int overflow, since 3,000,000 × 1000 exceeds the int
				// range. Example: 90,000 of 360,000 ms gives 250.
				long pos = 1000L * position / duration;
				seek.setProgress((int) pos);
			}
			int percent = owner.getBufferedPercent();
			// Buffered percent 0 to 100 maps onto the 0 to 1000 scale.
			seek.setSecondaryProgress(percent * 10);
		}

		if (endTime != null)
			endTime.setText(stringForTime(duration));
		if (curTime != null)
			curTime.setText(stringForTime(position));

		return position;
	}

	/**
	 * Example: 3,725,000 ms gives 1:02:05, and 65,000 ms gives 01:05, since hours appear only when
	 * nonzero.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The formatter appends to the shared builder, so without this each result would include
		// the earlier strings.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : formatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	/**
	 * The icon shows the action a tap will take: play while paused, pause while playing.
	 */
	private void updatePlayPauseButton() {
		if (owner != null) {
			if (!owner.isPlaying())
				setPlayPauseButtonImageResource(R.drawable.button_media_play);
			else
				setPlayPauseButtonImageResource(R.drawable.button_media_pause);
		}
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Each call restarts the hide timer. Removing any pending update before sending a new one
	 * keeps a single refresh chain running.
	 */
	public void show(int timeout) {
		if (isEnabled) {
			isShowing = true;
			setProgress();

			controls.setVisibility(View.VISIBLE);
			scaleButton.setVisibility(View.VISIBLE);

			updatePlayPauseButton();

			handler.removeCallbacks(hider);
			handler.postDelayed(hider, timeout);

			handler.removeMessages(MESSAGE_SEEK_UPDATE);
			handler.sendEmptyMessage(MESSAGE_SEEK_UPDATE);
		}
	}

	/**
	 * Cancels both the hide timer and the refresh chain. It runs regardless of isEnabled, so
	 * disable can use it.
	 */
	public void hide() {
		handler.removeCallbacks(hider);
		handler.removeMessages(MESSAGE_SEEK_UPDATE);
		isShowing = false;
		controls.setVisibility(View.INVISIBLE);
		scaleButton.setVisibility(View.INVISIBLE);
		requestLayout();
	}

	public void setScaleButtonImageResource(int resId) {
		scaleButton.setImageResource(resId);
		scaleButton.postInvalidate();
	}

	public void setPlayPauseButtonImageResource(int resId) {
		if (playPauseButton != null) {
			playPauseButton.setImageResource(resId);
			playPauseButton.postInvalidate();
		}
	}

	public void setRewindButtonImageResource(int resId) {
		if (rewindButton != null) {
			rewindButton.setImageResource(resId);
			rewindButton.postInvalidate();
		}
	}

	public void setForwardButtonImageResource(int resId) {
		if (forwardButton != null) {
			forwardButton.setImageResource(resId);
			forwardButton.postInvalidate();
		}
	}

	public void hideVodControls() {
	}

	public void showRefresh() {
		isRefreshShowing = true;

		refreshButton.setVisibility(View.VISIBLE);
		refreshText.setVisibility(View.VISIBLE);

		refreshButton.postInvalidate();
		refreshText.postInvalidate();
	}

	public void hideRefresh() {
		isRefreshShowing = false;

		refreshButton.setVisibility(View.INVISIBLE);
		refreshText.setVisibility(View.INVISIBLE);

		refreshButton.postInvalidate();
		refreshText.postInvalidate();

	}

	/**
	 * Only allows showing; it does not display anything itself.
	 */
	public void enable() {
		isEnabled = true;
	}

	public void disable() {
		isEnabled = false;
		hide();
	}

	/**
	 * Lets the owner push a seek-bar update between ticks; it still does nothing while the user is
	 * dragging.
	 */
	public void callUpdateSeek() {
		setProgress();
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Registered only on this view, so v == this already implies the other two checks. Clickable
	 * children handle their own taps and do not reach here.
	 */
	public void onClick(View v) {

		if (isEnabled) {
			if (v == this && v != controls && v != scaleButton) {
				if (!isShowing) {
					show();
				} else {
					hide();
				}
			}
		}
	}
}
