/*
 * Name and numeric id of the MelleRel channel.
 */
package com.tencent.gcloud.msdk.common;

public class MelleRelConst {

	public static class Channel {

		public static final String CHANNEL = "MelleRel";

		public static final int CHANNEL_ID = 106;
	}

}
