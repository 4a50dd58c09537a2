/*
 * Fetches positioning assistance data from a remote server and uploads it to the aircraft in
 * 128-byte blocks. start queries the aircraft through FlightFacade; on success a worker thread
 * waits for a map location and sends it to the server through AgpsSocketClient. It then sends the
 * total size and block count, and only after that header is acknowledged does it send each block.
 * The running flag blocks a second start and lets stop end the location wait; the reply bytes,
 * length and block count are fields shared between these steps.
 */
package app.callback;

import android.util.Log;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.google.android.gms.maps.model.LatLng;

import app.midaro.mission.FlightFacade;
import app.callback2.CmdResult;
import app.callback2.ResultCallback2;
import app.vellatro.map.FlightMarkerManager;
import app.locale.AppConfig;
import app.model3.AckUbloxAssistPacket;
import map.overlay.AmapLocationHolder;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UbloxAssistService {

	private volatile boolean running = false;
	private final int packetSize = 128;
	private final String requestTemplate = "cmd=aid;user=agps.user@mail.example;pwd=YOUR_PASSWORD;lat=%.2f;lon=%.2f;pacc=1000;";
	private String requestMessage;
	private byte[] data;
	private int dataLength;
	private int packetCount;
	private ExecutorService executor;

	public UbloxAssistService() {
		// One worker thread with no queue: while a location task runs, a further execute is
		// silently dropped by DiscardPolicy, and the idle thread may end after 1000 seconds
		// because core threads may time out.
		executor = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
		((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
	}

	private boolean sendAssistRequest() {
		// 请求 u-blox 的数据
		AgpsSocketClient aurora = new AgpsSocketClient();

		if (!aurora.connect()) {
			return false;
		}

		// Only timeouts (status 0) are retried, up to three times; success keeps the reply and a
		// hard failure stops at once.
		int tryCount = 0;
		boolean isOk = false;

		while (tryCount < 3) {
			AgpsSocketClient.Response2 response = aurora.request(requestMessage);
			// 日志中隐藏密码
			Log.d("ublox", "sendMsg=" + requestMessage.replaceAll("pwd=[^;]*", "pwd=***"));
			if (response.status == 0) {
				tryCount++;
			} else if (response.status == 1) {
				data = response.data;
				isOk = true;
				break;
			} else if (response.status == -1) {
				break;
			}
		}

		Log.d("ublox", "tryCount=" + tryCount + " isOk=" + isOk);

		if (data != null) {
			Log.d("ublox", "receive from ublox size =>" + data.length);
		}

		return isOk;
	}

	private void uploadPackets() {
		for (int k = 0; k < packetCount; k++) {

			byte[] packet = new byte[packetSize];
			// The last block copies only the remaining bytes and the rest of its array stays zero:
			// for 300 bytes, blocks 0 and 1 take 128 each and block 2 takes 300 - 256 = 44.
			if (k == packetCount - 1) {
				// 最后一包只复制剩余的字节
				System.arraycopy(data, k * packetSize, packet, 0, dataLength - k * packetSize);
			} else {
				System.arraycopy(data, k * packetSize, packet, 0, packetSize);
			}

			// Blocks are sent one after another without waiting for each acknowledgement; the
			// callback only logs the sequence value sent back.
			FlightFacade.getInstance().sendRawBlock(k, packet, new ResultCallback2() {
				@Override
				public void onResult(CmdResult cmdResult, Object o) {
					if (cmdResult.success) {
						AckUbloxAssistPacket position = (AckUbloxAssistPacket) o;
						Log.d("ublox", "上传数据序列号=" + position.getValue());
					}
				}
			});
		}
	}

	private void sendDataHeader() {
		if (data == null) {
			return;
		}

		dataLength = data.length;
		// Rounds up so a partial tail gets its own block, e.g. ceil(300 / 128) = 3.
		packetCount = (int) Math.ceil(data.length / (double) packetSize);

		// Blocks are uploaded only after the aircraft accepts the size and count.
		FlightFacade.getInstance().sendSetValue(data.length, packetCount, new ResultCallback2() {
			@Override
			public void onResult(CmdResult cmdResult, Object o) {
				Log.d("ublox", "上传数据包大小信息=>" + cmdResult.success);
				if (cmdResult.success) {
					uploadPackets();
				}
			}
		});
	}

	public void start() {
		if (running) {
			return;
		}

		// running is not cleared when the upload finishes; only stop resets it, so a later start
		// does nothing until stop is called.
		running = true;

		FlightFacade.getInstance().sendQueryH(new ResultCallback2() {
			@Override
			public void onResult(CmdResult cmdResult, Object o) {
				if (cmdResult.success) {
					resolveLocationAndSend();
				}
				Log.d("ublox", "请求上报=》" + cmdResult.success);
			}
		});
	}

	/**
	 * 获取当前的位置信息
	 */
	private void resolveLocationAndSend() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean hasGpsInfo = false;
				double longitude = 0;
				double latitude = 0;
				int retry = 10;

				// Polls up to 10 times, sleeping 3 seconds after each miss, so the wait lasts
				// about 30 seconds; stop ends it at the next check.
				while (running && retry >0) {

					boolean useGaoDeMap = SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false);

					// The location comes from the AMap holder when the stored map choice or the
					// app preference selects it, otherwise from the Google Maps marker manager.
					if (useGaoDeMap || AppConfig.isAmapPreferred()) {
						com.amap.api.maps.model.LatLng amapLocation = AmapLocationHolder.currentLocation;
						if (amapLocation != null) {
							hasGpsInfo = true;
							longitude = amapLocation.longitude;
							latitude = amapLocation.latitude;
							break;
						}
					} else {
						LatLng googleLocation = FlightMarkerManager.currentLocation;
						if (googleLocation != null) {
							hasGpsInfo = true;
							longitude = googleLocation.longitude;
							latitude = googleLocation.latitude;
							break;
						}
					}

					retry--;

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Locale.ENGLISH keeps a dot as the decimal mark, and %.2f rounds to two places,
				// e.g. latitude 22.5467 becomes 22.55.
				requestMessage = String.format(Locale.ENGLISH, requestTemplate, latitude, longitude);

				Log.d("ublox", "hasGpsInfo=" + hasGpsInfo);

				// Without a location the server is not contacted, even though the request text was
				// built with zeros.
				if (hasGpsInfo && sendAssistRequest()) {
					sendDataHeader();
				}
			}
		});
	}

	/**
	 * 停止
	 */
	public void stop() {
		running = false;
	}
}
