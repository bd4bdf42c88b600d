/*
 * Moves byte messages between the app and an MQTT broker. init stops any earlier client, builds
 * one with a unique id, and starts a thread that connects, subscribes, then publishes each queued
 * message to every current publish topic. Arriving messages go to decode with the topic part after
 * the first '/'. stop clears mClient first, and a thread still connecting checks it and closes its
 * own client.
 */
package com.mimedex.mqtt;

import android.content.Context;
import android.os.Handler;

import com.mimedex.params.UrlParams;
import com.mimedex.updtcp.TCPorMQTTInterface;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.LinkedBlockingQueue;

public class MyMqtt extends TCPorMQTTInterface {

	private String mName;
	private volatile MqttClient mClient;
	private Thread mSendThread;
	/**
	 * Replaced whole by init and changePublishTopic; volatile, so the sender thread sees the new
	 * array from its next message on.
	 */
	private volatile String[] mPublishTopics = new String[0];
	private LinkedBlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<byte[]>();

	public MyMqtt(String name) {
		mName = name;
	}

	@Override
	public boolean init(Context context, String[] publishTopics, final String[] subTopics, Handler handler) {
		stop();
		this.handler = handler;
		mPublishTopics = publishTopics;
		final MqttClient client;
		try {
			// The hex nanoTime suffix gives each init a new client id, so the broker does not
			// confuse the new client with one still open under the old id.
			client = new MqttClient(UrlParams.MqttHost, mName + "_" + Long.toHexString(System.nanoTime()), new MemoryPersistence());
		} catch (MqttException e) {
			e.printStackTrace();
			return false;
		}
		client.setCallback(new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {
				byte[] payload = message.getPayload();
				// Example: topic "dev/abc" passes "abc"; with no '/', indexOf gives -1 and the
				// whole topic is passed.
				decode(payload, payload.length, topic.substring(topic.indexOf('/') + 1), MyMqtt.this.handler);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		mClient = client;
		// Each init gets a fresh queue captured by its own thread; messages still waiting in the
		// old queue are left with the old thread.
		final LinkedBlockingQueue<byte[]> queue = mSendQueue = new LinkedBlockingQueue<byte[]>();
		mSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					client.connect();
					// stop or a newer init may have replaced mClient while connect blocked; this
					// client then disconnects and closes instead of subscribing.
					if (client != mClient) {
						client.disconnect();
						client.close();
						return;
					}
					client.subscribe(subTopics);
					while (true) {
						// take blocks until a message is queued; the interrupt from stop ends the
						// wait with InterruptedException, which ends the thread.
						byte[] data = queue.take();
						for (String topic : mPublishTopics) {
							client.publish(topic, data, 0, false);
						}
					}
				} catch (MqttException e) {
					// An MqttException from connect, subscribe or publish ends the sender thread
					// after printing it.
					e.printStackTrace();
				} catch (InterruptedException e) {
				}
			}
		});
		mSendThread.start();
		return true;
	}

	public boolean isConnected() {
		MqttClient client = mClient;
		return client != null && client.isConnected();
	}

	@Override
	public void insertItem(byte[] data, boolean bFlag) {
		// Only queues the data; messages queued before the connection is up wait until the thread
		// reaches its publish loop.
		mSendQueue.offer(data);
	}

	public void changePublishTopic(String[] publishTopics) {
		mPublishTopics = publishTopics;
	}

	@Override
	public void stop() {
		MqttClient client = mClient;
		// mClient is cleared before closing so a thread still inside connect sees that its client
		// was replaced.
		mClient = null;
		if (mSendThread != null) {
			mSendThread.interrupt();
			mSendThread = null;
		}
		if (client != null) {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
				client.close();
			} catch (MqttException e) {
			}
		}
	}
}
