// Stand-in name for the TDM SDK as MSDKPolicyTDMHelper and ReportBase reach it by reflection; it is
// the TDataMaster stand-in.
package com.tencent.tdm;

public class MinoMex extends TDataMaster {
    public static TDataMaster getInstance() {
        return TDataMaster.getInstance();
    }
}
