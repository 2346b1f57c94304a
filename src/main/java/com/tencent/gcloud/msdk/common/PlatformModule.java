/*
 * Lazily created singleton forwarding login, logout and logout-state queries to the MelleRel
 * "platform" module.
 */
package com.tencent.gcloud.msdk.common;

import com.mellerel.openapi.MelleRel;

public class PlatformModule {
    /**
     * The holder class is loaded only on the first getInstance call, and class loading creates the
     * single instance once.
     */
    private static class InstanceImpl {
        private static final PlatformModule mInstance = new PlatformModule();
    }

    private PlatformModule() {

    }

    public static PlatformModule getInstance() {
        return InstanceImpl.mInstance;
    }

   public void login(){
       // Every call goes to the MelleRel "platform" module with no arguments.
       MelleRel.invoke("platform","login",null);
   }

   public boolean hasLogout(){
     // Returns whatever boolean MelleRel reports for "hasLogout".
     return MelleRel.invokeBool("platform","hasLogout",null);
   }

    public void logout(){
        MelleRel.invoke("platform","logout",null);
    }
}
