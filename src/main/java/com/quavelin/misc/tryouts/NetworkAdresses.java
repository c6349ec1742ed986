/*
 * Prints the network interface summary built by NetworkUtil.getInterfaceInfos to standard output.
 */
package com.quavelin.misc.tryouts;

import com.quavelin.utils.network.NetworkUtil;

public class NetworkAdresses {

    public static void main(String[] args) {
        String s = NetworkUtil.getInterfaceInfos();
        System.out.println(s);
    }

}
