// Stand-in name for the TDM SDK as ReportBase reaches it by reflection; it is the TDataMaster stand-in.
package com.minomex.tdm;

import com.tencent.tdm.TDataMaster;

public class MinoMex extends TDataMaster {
    public static TDataMaster getInstance() {
        return TDataMaster.getInstance();
    }
}
