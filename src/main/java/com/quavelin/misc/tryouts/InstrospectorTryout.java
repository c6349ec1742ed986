/*
 * Prints the name of each property descriptor that HyveData reports for HubNodeInfo, one name per
 * line.
 */
package com.quavelin.misc.tryouts;

import com.quavelin.hyve3d.data.HyveData;
import com.quavelin.hyve3d.data.domainobjects.HubNodeInfo;

import java.beans.PropertyDescriptor;

public class InstrospectorTryout {

    public static void main(String[] args) {
        PropertyDescriptor[] pds = HyveData.getPropertyDescriptors(HubNodeInfo.class);
        
        for (PropertyDescriptor pd : pds) {
            System.out.println(pd.getName());
        }
        
    }


}
