/*
 * Reports whether the device is on Wi-Fi, on mobile data or disconnected, and tells registered
 * listeners when that changes. instance() hands out one shared object. init stores the context,
 * registers a broadcast receiver for connectivity changes and records the starting status. On each
 * broadcast the receiver reads the status again and calls listeners only when it differs from the
 * stored one. registerReceiver and unregisterReceiver lock on _listeners, which init creates, so
 * init must run before them. unInit unregisters the receiver and clears the listeners.
 */
package org.st;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 网络可见性探测
 */
public class NetworkProber
{

    /**
     * network status
     */
    public enum Status
    {
        Network_Wifi_Actived,        // connected by wifi. ready.
        Network_Mobile_Actived,      // connected by mobile. ready.
        Network_Diconnected,         // net disconnected. not ready.
    }

    /**
     * callback
     */
    public interface Listener
    {
        public void onNetworkChanged(Status status);
    }

    /*******************************************************************************
     * single instance.
     */
    public static NetworkProber instance()
    {
        // The first call creates the object, and every later call returns that same one.
        if (_networkProber == null)
        {
            _networkProber = new NetworkProber();
        }

        return _networkProber;
    }

    public boolean init(Context context)
    {
        boolean result = false;

        // init only once.
        if (_context == null && context != null)
        {
            Log.v(TAG, "init, context=" + context);

            // Once _context is set, later init calls return false until unInit sets it back to
            // null.
            _context         = context;
            _listeners       = new LinkedList<Listener>();
            _receiver        = new ConnectivityChangeReceiver();
            _intent          = _context.registerReceiver(_receiver, FILTER);
            // The starting status is recorded here so that the first broadcast notifies listeners
            // only if the state really changed, for example from Wi-Fi to disconnected.
            _netStatus       = getNetworkStatus(_context);
            result           = true;
        }

        return result;
    }

    public boolean unInit()
    {
        boolean result = false;

        // inited, need un-init.
        if (_context != null)
        {
            Log.v(TAG, "unInit, _context=" + _context);

            // This must be the same receiver object passed to registerReceiver in init, so it is
            // unregistered before _receiver is set to null.
            _context.unregisterReceiver(_receiver);

            synchronized(_listeners)
            {
                _listeners.clear();
            }

            _context      = null;
            _intent       = null;
            _receiver     = null;
            result        = true;
        }

        return result;
    }

    /**
     * receiver
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // get current network status.
            Status status = getNetworkStatus(context);

            // status changed.
            if (_netStatus != status)
            {
                // update
                _netStatus = status;

                // need notify the listeners.
                synchronized(_listeners)
                {
                    // The loop runs over a copy, so a listener can register or unregister during
                    // its own callback without breaking the iteration. The lock is reentrant, so
                    // that is possible on the same thread.
                    for (Listener listener:new LinkedList<Listener>(_listeners))
                    {
                        listener.onNetworkChanged(_netStatus);
                    }
                }
            }
        }
    }


    /**
     * regist a new listener
     */
    public boolean registerReceiver(Listener receiver)
    {
        Log.v(TAG, "registerReceiver, receiver=" + receiver);

        synchronized(_listeners)
        {
            // Duplicates are kept: a listener added twice is called twice for each change.
            _listeners.add(receiver);
        }

        return true;
    }

    /**
     * un-regist a listener
     */
    public boolean unregisterReceiver(Listener receiver)
    {
        Log.v(TAG, "unregisterReceiver, receiver=" + receiver);

        synchronized(_listeners)
        {
            // Only the first matching entry is removed, and the method returns true even if none
            // matched.
            _listeners.remove(receiver);
        }

        return true;
    }

    /**
     * return the network status.
     */
    private static Status getNetworkStatus(Context context)
    {
        // This is the result when the connectivity service or the active network info is missing.
        Status status = Status.Network_Diconnected;

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
        {
            Log.e(TAG, "getNetworkStatus, getSystemService failed.");
            return status;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            Log.e(TAG, "getNetworkStatus, getActiveNetworkInfo failed.");
            return status;
        }
        // Connection is checked before type, so a Wi-Fi network that is not connected still
        // reports Network_Diconnected.
        if (!networkInfo.isConnected())
        {
            status = Status.Network_Diconnected;
        }
        else if (ConnectivityManager.TYPE_WIFI == networkInfo.getType())
        {
            status = Status.Network_Wifi_Actived;
        }
        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            status = Status.Network_Mobile_Actived;
        }
        else
        {
            Log.w(TAG, "getNetworkStatus, type=" + networkInfo.toString());

            // Any other connected type, such as Ethernet, is treated as disconnected.
            status = Status.Network_Diconnected;
        }

        return status;
    }

    /**   members     */

    private static NetworkProber  _networkProber = null;

    private static final String   TAG = "NetworkProber";

    private static final IntentFilter FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    // application context, which used to get system service.
    Context                       _context;

    Intent                        _intent;

    // Broadcast receiver, which used to received the network status change.
    ConnectivityChangeReceiver    _receiver;

    // Listener
    List<Listener>                _listeners;

    // current network status;
    Status                        _netStatus;
}
