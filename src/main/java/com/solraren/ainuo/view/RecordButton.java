/*
 * Button that records audio from the microphone to savePath while it is held down. DOWN starts a
 * MediaRecorder writing 3GPP with AMR-NB. UP stops it and reports savePath if the stop succeeded,
 * and CANCEL stops it without reporting. A non-null recorder means a recording is in progress;
 * during it the button shows a release prompt, which is swapped back on stop.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 录音按钮：按下开始录音，松开结束，录音保存到savePath后回调
 */
public class RecordButton extends Button {

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}

	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	/**
	 * Text from before the recording, put back by stopRecording.
	 */
	private CharSequence normalText;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			// The listener fires only when the stop succeeded, so presses that are too short are
			// dropped without a callback.
			if (stopRecording() && finishedListener != null) {
				finishedListener.onFinishedRecord(savePath);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecording();
			break;
		}
		// The base class still handles pressed state, and returning true keeps the rest of the
		// gesture coming to this button.
		super.onTouchEvent(event);
		return true;
	}

	private void startRecording() {
		// Never starts a second recorder while one is running, and does nothing without a path.
		if (recorder != null || savePath == null) {
			return;
		}
		// Creates the parent folder so the output file can be opened.
		new File(savePath).getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; calling the setters out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
			// Saved only after a successful start, so a failed start leaves the text unchanged.
			normalText = getText();
			setText("松开 结束");
		} catch (Exception e) {
			Log.d("RecordButton", "录音失败：" + e);
			// Released and cleared so the next press can try again and stopRecording finds no
			// recorder.
			recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 结束录音，返回是否录到了声音
	 */
	private boolean stopRecording() {
		if (recorder == null) {
			return false;
		}
		boolean recorded = true;
		try {
			// stop throws a RuntimeException when no valid data was captured.
			recorder.stop();
		} catch (RuntimeException e) {
			// 按下时间太短，没有录到数据
			recorded = false;
		}
		// Released in every case; a new MediaRecorder is created for each recording.
		recorder.release();
		recorder = null;
		setText(normalText);
		return recorded;
	}

}
