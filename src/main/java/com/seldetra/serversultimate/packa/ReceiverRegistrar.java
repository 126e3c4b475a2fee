/*
 * Registers a broadcast receiver for the app's "<package_name>.action" broadcasts and forwards
 * each intent to a listener; unregister removes it again.
 */
package com.seldetra.serversultimate.packa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.seldetra.serversultimate.R;

public class ReceiverRegistrar {
    
    Context context = null;
    BroadcastReceiver receiver = null;
    
    public ReceiverRegistrar(Context context) {
        this.context=context;
    }
    
    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
     * caught here, so a second call has no effect.
     */
    public void unregister() {
		try {
			if (receiver!=null)
				context.unregisterReceiver(receiver);
		} catch (Exception e) {}
	}
    
    /**
     * Failures during registration, and exceptions thrown by the listener, are swallowed. A second
     * call replaces the field, so unregister removes only the latest receiver.
     */
    public void register(final IntentListener listener) {
		try {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						listener.onIntent(intent);
					} catch (Exception e) {}
				}
			};
			context.registerReceiver(
			receiver,
			new IntentFilter(context.getResources().getString(R.string.package_name)+".action")
			);
		} catch (Exception e) {}
	}
    
    public void release() {

	}
    
	public interface IntentListener {
		public void onIntent(Intent i);
	}
}
