/*
 * Records microphone audio as 16 kHz mono 16-bit PCM on a background thread between startRecording
 * and stopRecording, then wraps it in a 44-byte WAV header and writes it to both configured paths.
 * One shared instance holds the listener and paths, and the volatile recording flag is the only
 * signal between the caller and the recording loop. Callbacks go to the main looper: start, one
 * volume reading per buffer read, then completion after the files are written. The several path
 * setters alias just two fields, which are read only after recording stops.
 */
package com.pelrinex.citytoken.util.recognize;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：按下开始、松开结束，录成 16kHz 单声道 16 位 WAV，写入 wav 路径并复制到输出路径
 */
public class AudioRecognizer {
	private static final int SAMPLE_RATE = 16000;
	private static AudioRecognizer instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizeListener listener;
	private String wavPath;
	private String outputPath;
	private volatile boolean recording;

	public static synchronized AudioRecognizer getInstance() {
		if (instance == null) {
			instance = new AudioRecognizer();
		}
		return instance;
	}

	public void setListener(RecognizeListener listener) {
		this.listener = listener;
	}

	public void setWavPath(String path) {
		this.wavPath = path;
	}

	public void setWaveFilePath(String path) {
		this.wavPath = path;
	}

	public void setRecordFilePath(String path) {
		this.wavPath = path;
	}

	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public void setAudioPath(String path) {
		this.outputPath = path;
	}

	public void startRecording() {
		if (recording) {
			return;
		}
		recording = true;
		// Callbacks for this recording go to the listener held at start; post drops them while no
		// listener is set.
		final RecognizeListener l = listener;
		post(new Runnable() {
			public void run() {
				l.onRecordStart();
				l.onRecognizeStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				record(l);
			}
		}).start();
	}

	public void stopRecording() {
		// Only clears the flag; the loop finishes its current read, then the thread writes the
		// files and reports completion.
		recording = false;
	}

	private void record(final RecognizeListener l) {
		// At least 2048 bytes are read per loop, even if the platform minimum is smaller.
		int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2048);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		byte[] buf = new byte[bufSize];
		try {
			audioRecord.startRecording();
			while (recording) {
				int n = audioRecord.read(buf, 0, buf.length);
				if (n > 0) {
					pcm.write(buf, 0, n);
					final double volume = volume(buf, n);
					post(new Runnable() {
						public void run() {
							l.onVolumeChanged(volume);
						}
					});
				}
			}
			audioRecord.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
		}
		byte[] wav = toWav(pcm.toByteArray());
		write(wavPath, wav);
		write(outputPath, wav);
		post(new Runnable() {
			public void run() {
				l.onRecordComplete();
				l.onRecognizeEnd();
			}
		});
	}

	private void post(Runnable r) {
		if (listener != null) {
			handler.post(r);
		}
	}

	/** 分贝：10 * log10(平均能量) */
	private static double volume(byte[] buf, int n) {
		long sum = 0;
		int samples = n / 2;
		for (int i = 0; i + 1 < n; i += 2) {
			// Little-endian sample with the low byte masked and the high byte sign-extended;
			// samples 100 and -100 give sum 20000, mean 10000, and 10·log10 = 40 dB.
			int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
			sum += (long) s * s;
		}
		// Silence returns 0 instead of minus infinity.
		return samples == 0 || sum == 0 ? 0 : 10 * Math.log10((double) sum / samples);
	}

	private static byte[] toWav(byte[] pcm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + pcm.length);
		int byteRate = SAMPLE_RATE * 2;
		out.write('R'); out.write('I'); out.write('F'); out.write('F');
		// The RIFF size counts everything after these 8 bytes, 36 header bytes plus the data, so
		// one second of 32000 bytes gives 32036.
		writeInt(out, 36 + pcm.length);
		out.write('W'); out.write('A'); out.write('V'); out.write('E');
		out.write('f'); out.write('m'); out.write('t'); out.write(' ');
		writeInt(out, 16);
		// Format 1 (PCM) and one channel; byte rate 16000 × 2 = 32000, block align 2 and 16 bits
		// follow.
		writeShort(out, 1);
		writeShort(out, 1);
		writeInt(out, SAMPLE_RATE);
		writeInt(out, byteRate);
		writeShort(out, 2);
		writeShort(out, 16);
		out.write('d'); out.write('a'); out.write('t'); out.write('a');
		writeInt(out, pcm.length);
		out.write(pcm, 0, pcm.length);
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		// Little-endian order; ByteArrayOutputStream.write keeps only the low 8 bits of each
		// shifted value.
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}

	private static void write(String path, byte[] data) {
		// Null or empty paths and existing directories are skipped, so either target may be left
		// unset.
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			return;
		}
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
