package com.melvolin.celebi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class ConnectionUtil {

	@Nullable
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no default network, which both callers below
		// treat as no connection.
		return manager.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE", or null with no network.
	 */
	@Nullable
	public static String getConnectionType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null ? info.getTypeName() : null;
	}

	/**
	 * The first IPv4 address of a network interface other than loopback, or null when there is
	 * none.
	 */
	@Nullable
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in the order the system lists them, so with
			// several candidates the first listed one wins.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// IPv6 and loopback addresses are skipped, so a device with only those gets
					// null.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list the interfaces ends up returning null, the same as having no
			// address.
			e.printStackTrace();
		}
		return null;
	}
}
