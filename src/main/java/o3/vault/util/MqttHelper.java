/*
 * Thin wrapper around a Paho MqttAndroidClient. Callers get a connecting client from
 * getMqttClient, then subscribe, publish and unsubscribe on it, and call disconnect when done.
 */
package o3.vault.util;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.UnsupportedEncodingException;

import o3.vault.R;

public class MqttHelper {
    /** The controller's broker; the broker setting overrides it. */
    public static final String DEFAULT_SERVER_URI = "tcp://203.0.113.10:1884";

    /**
     * Makes a client for the broker setting, or serverUri when that setting is empty, and starts
     * connecting it. The client reconnects by itself after a lost connection.
     */
    public MqttAndroidClient getMqttClient(Context context, String serverUri, String clientId) {
        String broker = new SettingUtil(context).getString(context.getString(R.string.share_pref_broker));
        // An empty broker setting, which is also what an unset one reads as, falls back to the
        // serverUri argument.
        MqttAndroidClient client = new MqttAndroidClient(context, broker.equals("") ? serverUri : broker, clientId);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // With a clean session, the broker does not keep one session's subscriptions for the next.
        options.setCleanSession(true);
        try {
            // connect is asynchronous, so the returned client may not be connected yet, and an
            // immediate subscribe or publish can fail.
            client.connect(options);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return client;
    }

    public void subscribe(MqttAndroidClient client, String topic, int qos) throws MqttException {
        client.subscribe(topic, qos);
    }

    public void unSubscribe(MqttAndroidClient client, String topic) throws MqttException {
        // Unsubscribing while disconnected is skipped without error.
        if (client.isConnected()) {
            client.unsubscribe(topic);
        }
    }

    public void disconnect(MqttAndroidClient client) throws MqttException {
        if (client.isConnected()) {
            client.disconnect();
        }
        // unregisterResources runs even when the client is already disconnected, releasing its
        // link to the Android service.
        client.unregisterResources();
    }

    public void publishMessage(MqttAndroidClient client, String msg, int qos, String topic)
            throws MqttException, UnsupportedEncodingException {
        MqttMessage message = new MqttMessage(msg.getBytes("UTF-8"));
        message.setQos(qos);
        client.publish(topic, message);
    }
}
