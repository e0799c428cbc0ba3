/*
 * Records 16-bit mono PCM at 44100 Hz from the microphone, turns each block read into a magnitude
 * spectrum with an in-place radix-2 FFT, and reports once through the callback whether a frame's
 * summed magnitude reached the threshold before the timeout. start launches a recording thread and
 * a timeout thread. The recording thread posts each frame to a Handler, which sums the frame and,
 * on reaching the threshold while still recording, reports true and releases the microphone. The
 * timeout thread, after its sleep, reports thresholdReached if recording is still set. Both check
 * and clear recording while holding the recorder's lock, so they don't both report.
 */
package com.cydenia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.PluginBase;

import java.util.ArrayList;

public final class AudioSpectrumRecorder {

	private int timeoutSeconds;
	private int threshold;
	private CydeNiaCallbackContext callback;

	private AudioRecord audioRecord;

	private int bufferSize;
	private static int sampleRate = 44100;
	/**
	 * Volatile because the recording loop reads it without the lock while other threads clear it.
	 */
	private volatile boolean recording = false;
	private boolean thresholdReached = false;

	/**
	 * Every computed frame is appended in order; writers lock the list itself.
	 */
	private ArrayList<int[]> spectrumFrames = new ArrayList<int[]>();

	public AudioSpectrumRecorder(int timeoutSeconds, double threshold, CydeNiaCallbackContext callback) {
		this.timeoutSeconds = timeoutSeconds;
		// Scaled by 10^7 and truncated, so 0.5 becomes 5,000,000, compared with the sum of one
		// frame's bin magnitudes.
		this.threshold = (int) (threshold * 10000000.0);
		this.callback = callback;
		this.bufferSize = AudioRecord
				.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	public synchronized void start() {
		// Set before the threads start, so the recording loop's first check passes.
		recording = true;

		Thread recordingThread = new RecordingThread();
		recordingThread.start();

		Thread t = new TimeoutThread();
		t.start();

	}

	private synchronized void stopRecording() {
		if (audioRecord != null) {
			// Stops the hardware only once; exceptions from stop are ignored.
			if (recording) {
				recording = false;
				try {
					audioRecord.stop();
				} catch (Exception e) {

				}
			}
		}
	}

	public synchronized void release() {
		stopRecording();
		if (audioRecord != null) {
			try {
				audioRecord.release();
			} catch (Exception e) {

			}
			// Nulling the field makes a later release or stopRecording do nothing.
			audioRecord = null;
		}

	}

	final class RecordingThread extends Thread {
		public final void run() {
			try {
				short[] buffer = new short[bufferSize];

				audioRecord.startRecording();

				int samplesRead;

				while (recording) {
					samplesRead = audioRecord.read(buffer, 0, bufferSize);
					// largest power of two not above the number of samples read
					int bufferSizeFFT = 1;
					while (bufferSizeFFT <= samplesRead) {
						bufferSizeFFT *= 2;
					}
					// For 1000 samples the doubling stops at 1024 and halving gives 512; zero
					// samples, or a negative error code from read, gives 0 and an empty frame.
					bufferSizeFFT /= 2;

					short[] samples = new short[bufferSizeFFT];
					System.arraycopy(buffer, 0, samples, 0, bufferSizeFFT);

					// copy to complex x
					Complex[] x = new Complex[bufferSizeFFT];
					for (int i = 0; i < bufferSizeFFT; ++i) {
						x[i] = new Complex(samples[i]);
					}
					AudioSpectrumRecorder.fft(x, bufferSizeFFT);

					// spectrum value per bin
					int[] power = new int[bufferSizeFFT];
					for (int i = 0; i < bufferSizeFFT; ++i) {
						// Magnitude of each bin, rounded; for real input the upper half mirrors
						// the lower.
						power[i] = (int) Math.round(Math.sqrt(x[i].real * x[i].real + x[i].imaginary
								* x[i].imaginary));
					}

					synchronized (spectrumFrames) {
						spectrumFrames.add(power);
					}

					// Each pass posts its new frame only.
					Message message = handler.obtainMessage(0, power);
					// The Handler runs handleMessage on the looper of the thread that built the
					// recorder, not on this thread.
					handler.sendMessage(message);

				}
			} catch (Exception ex) {
				// Any exception in the loop, including a read on a released recorder, reports an
				// error and releases.
				callback.sendResult(PluginBase.STATUS_ERROR);
				release();
			}
		}
	}

	final class TimeoutThread extends Thread {
		public final void run() {
			try {
				// Seconds converted to milliseconds; the long literal keeps the product from
				// overflowing int.
				Thread.sleep(timeoutSeconds * 1000L);
				// If the threshold handler has already cleared recording, no second report is
				// sent: both check and clear it holding the recorder.
				synchronized (AudioSpectrumRecorder.this) {
					if (recording) {
						recording = false;
						callback.sendCallbackValue(PluginBase.OK, thresholdReached);
						release();
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	static final class Complex {
		public double	real;
		public double	imaginary;

		public Complex() {
			real = 0;
			imaginary = 0;
		}

		public Complex(double re) {
			real = re;
			imaginary = 0;
		}
	}

	// In-place radix-2 FFT; N must be a power of two.
	public static void fft(Complex[] x, int N) {

		// bit reversal

		int i, j, k, c1, n;

		int m;

		int l;

		int n2 = N / 2;

		Complex t = new Complex();

		Complex w = new Complex();

		int bits = 0;
		int no = N;

		// bits becomes log2(N); N = 2048 gives 11, and N = 1 (or 0, from a read of no samples) gives 0.
		while ((no = no / 2) != 0) {
			bits++;
		}

		// Bit-reversal permutation: j holds i with its bits reversed, and swapping only when i < j
		// swaps each pair once; for N = 8, i = 1 pairs with 4 and i = 3 with 6.
		for (c1 = N - 2, j = n2, i = 1; i <= c1; i++) {

			if (i < j) {

				t = x[j];
				x[j] = x[i];
				x[i] = t;

			}

			// Clears j's set high bits from the top down, leaving k at the first clear bit, which
			// the next line sets: a reversed increment.
			for (k = n2; k <= j; j -= k, k = k / 2)
				;

			j += k;

		}

		for (l = 1; l <= bits; l++) {

			// Stage l merges blocks of m = 2^l points from halves of n points each.
			m = (int) Math.pow(2, l);

			n = m / 2;

			for (k = 0; k < n; k++) {

				// The twiddle w is e^(-2πik/m), the same for every block at offset k in this
				// stage.
				float dx = (float) (2. * Math.PI / m);
				w.real = Math.cos(k * dx);
				w.imaginary = -Math.sin(k * dx);

				for (j = k; j < N; j += m) {

					Complex odd = x[j + n];
					Complex product = new Complex();
					product.real = odd.real * w.real - odd.imaginary * w.imaginary;
					product.imaginary = odd.real * w.imaginary + odd.imaginary * w.real;

					Complex even = x[j];
					Complex difference = new Complex();
					difference.real = even.real - product.real;
					difference.imaginary = even.imaginary - product.imaginary;
					// New Complex objects are stored instead of changing the old ones; x[j] is
					// still the even value when the sum is formed.
					x[j + n] = difference;

					Complex sum = new Complex();
					sum.real = x[j].real + product.real;
					sum.imaginary = x[j].imaginary + product.imaginary;
					x[j] = sum;

				}

			}

		}

	}

	private Handler	handler	= new Handler() {
								public final void handleMessage(Message msg) {
									switch (msg.what) {
										case 0:
											int[] data = (int[]) msg.obj;

											long accum = 0;
											for (int i = 0; i < data.length; i++) {
												// Summed as a long so a large frame cannot overflow
												// int.
												accum += data[i];
											}

											synchronized (AudioSpectrumRecorder.this) {
												// The recording check drops frames that arrive after
												// the timeout or an earlier hit has already
												// reported.
												if (recording && accum >= threshold) {
													thresholdReached = true;
													recording = false;
													callback.sendCallbackValue(PluginBase.OK, thresholdReached);
													release();
												}
											}
									}

								}
							};

}
