package com.quavelin.hyve3d.network.interconnection;

import com.quavelin.hyve3d.data.DataPool;
import com.quavelin.hyve3d.data.domainobjects.HubNodeInfo;

import java.util.Collections;
import java.util.Set;

public class InterconnectivityDataModel extends DataPool {

   /**
    * Returns an unmodifiable set which contains all HubNodeInfo elements.
    * 
    * @return
    */
   public Set<HubNodeInfo> getAllHubNodeInfos() {
      Set<HubNodeInfo> infos = getAll(HubNodeInfo.class);
      return Collections.unmodifiableSet(infos);
   }

}
